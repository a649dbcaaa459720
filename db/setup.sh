#!/bin/bash
# Installs MariaDB (Debian's stand-in for the MySQL server) when it is missing, starts it and loads
# db/schema.sql. Safe to run again.
set -e
cd "$(dirname "$0")"
if ! [ -x /usr/sbin/mariadbd ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	service mariadb start
fi
mariadb < schema.sql
