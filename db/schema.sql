-- Databases, tables and user of dravilix. The password is [database] password of config.ini.
CREATE DATABASE IF NOT EXISTS janusze CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS tecdoc_v4 CHARACTER SET utf8mb4;

-- Staging tables: emptied and refilled from the newest file
CREATE TABLE IF NOT EXISTS janusze.ebay_list_uk (
	ktype VARCHAR(255), make VARCHAR(255), model VARCHAR(255), variant VARCHAR(255),
	bodystyle VARCHAR(255), type VARCHAR(255), engine VARCHAR(255),
	rok_od VARCHAR(255), mies_od VARCHAR(255), rok_do VARCHAR(255), mies_do VARCHAR(255),
	ccm VARCHAR(255), kw VARCHAR(255), hp VARCHAR(255), profil_id INT, date_added DATE
);
CREATE TABLE IF NOT EXISTS janusze.ebay_list_de (
	ktype VARCHAR(255), marke VARCHAR(255), modell VARCHAR(255), typ VARCHAR(255),
	platform VARCHAR(255), hsn_tsn VARCHAR(255), ccm VARCHAR(255), kw VARCHAR(255),
	ps VARCHAR(255), ergaenzungen VARCHAR(255),
	rok_od VARCHAR(255), mies_od VARCHAR(255), rok_do VARCHAR(255), mies_do VARCHAR(255),
	profil_id INT, date_added DATE
);

-- Permanent tables: columns in the order of the INSERT INTO ... SELECT lists
CREATE TABLE IF NOT EXISTS tecdoc_v4.ebay_list_uk LIKE janusze.ebay_list_uk;
CREATE TABLE IF NOT EXISTS tecdoc_v4.ebay_list_de (
	ktype VARCHAR(255), marke VARCHAR(255), modell VARCHAR(255), typ VARCHAR(255),
	platform VARCHAR(255), hsn_tsn VARCHAR(255), ergaenzungen VARCHAR(255),
	rok_od VARCHAR(255), rok_do VARCHAR(255), mies_od VARCHAR(255), mies_do VARCHAR(255),
	ccm VARCHAR(255), kw VARCHAR(255), ps VARCHAR(255), profil_id INT, date_added DATE
);

CREATE USER IF NOT EXISTS 'db_user'@'localhost' IDENTIFIED BY 'dravilix_pass';
CREATE USER IF NOT EXISTS 'db_user'@'127.0.0.1' IDENTIFIED BY 'dravilix_pass';
GRANT ALL ON janusze.* TO 'db_user'@'localhost', 'db_user'@'127.0.0.1';
GRANT ALL ON tecdoc_v4.* TO 'db_user'@'localhost', 'db_user'@'127.0.0.1';
