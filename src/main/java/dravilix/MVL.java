/*
 * Plain holder for one spreadsheet vehicle row. DB_Connect reads its public string fields, and
 * toString joins them with spaces.
 */
package dravilix;

public class MVL
{
	public String make;
	public String model;
	public String variant;
	public String bodyStyle;
	public String type;
	public String year;
	public String engine;
	public String ktype;
	public String additions;
	public String platform;
	public String hsn_tsn;
	

	
	@Override
	public String toString()
	{
		return make+" "+model+" "+variant+" "+bodyStyle+" "+type+" "+year+" "+engine+" "+ktype+" "+additions+" "+platform+" "+hsn_tsn;
	}
}
