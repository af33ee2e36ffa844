/*
 * Holds the service addresses and the form-field names for each service call as public static
 * strings, grouped by operation. Two mutable fields carry a payment's connection and driver ids,
 * set by the request list's pay button just before the "Payment" confirm dialog opens. All fields
 * are non-final, so any class can reassign them at run time.
 */
package com.SolreZo.Global;

public class Webservices {

	/**
	 * Base address of an ASMX web service; the trailing slash lets an operation name be appended
	 * to form the call address.
	 */
	public static String MAINURL = "https://api.example/webservice.asmx/";
	
	/**
	 * A complete address on its own rather than a suffix of MAINURL, ending in "?" so a query
	 * string can follow directly.
	 */
	public static String LOGOUT_URL = "https://dev.example/webservice.asmx/op=LogOutCustomer?";

	/*------ADDCUSTOMER-------*/

	public static String ADDCUSTOMER_NAME = "Name";
	/**
	 * Names differ in case from group to group, for example "Imagebyte" here and "ImageByte" under
	 * SETCUSTOMERIMAGE and UPDATECUSTOMER. Each constant is a separate string, so changing one
	 * leaves the same-looking names elsewhere as they were.
	 */
	public static String ADDCUSTOMER_IMAGEBYTE = "Imagebyte";
	public static String ADDCUSTOMER_DEVICEID = "DeviceID";
	public static String ADDCUSTOMER_DEVICEOS = "DeviceOS";
	public static String ADDCUSTOMER_EMAIL = "Email";
	public static String ADDCUSTOMER_PASSWORD = "Password";
	public static String ADDCUSTOMER_PHONENUMBER = "PhoneNumber";
	public static String ADDCUSTOMER_NOTIFICATION = "Notification";
	public static String ADDCUSTOMER_CUSTOMERLATITUDE = "CustomerLatitude";
	public static String ADDCUSTOMER_CUSTOMERLONGITUDE = "CustomerLongitude";

	/*------ADDDRIVER---------*/

	public static String ADDDRIVER_USERNAME = "username";
	/**
	 * Driver sign-up names mostly start lower case ("username", "password", "name"), while the
	 * customer sign-up group starts each name with a capital.
	 */
	public static String ADDDRIVER_PASSWORD = "password";
	public static String ADDDRIVER_IMAGEBYTE = "Imagebyte";
	public static String ADDDRIVER_NAME = "name";
	public static String ADDDRIVER_PHONENUMBER = "Phonenumber";
	public static String ADDDRIVER_DEVICEID = "DeviceID";
	public static String ADDDRIVER_DEVICEOS = "DeviceOS";

	/*----CONNECTIONREQUEST--------*/

	public static String CONNECTIONREQUEST_DRIVERID = "DriverID";
	public static String CONNECTIONREQUEST_CUSTOMERID = "CustomerID";
	public static String CONNECTIONREQUEST_CUSTOMERLATITUDE = "CustomerLatitude";
	public static String CONNECTIONREQUEST_CUSTOMERLONGITUDE = "CustomerLongitude";

	/*-----CUSTOMERLOGIN----*/

	public static String CUSTOMERLOGIN_USERNAME = "Username";
	public static String CUSTOMERLOGIN_PASSWORD = "Password";
	public static String CUSTOMERLOGIN_DEVICEID = "DeviceID";
	public static String CUSTOMERLOGIN_DEVICEOS = "DeviceOS";

	/*------DRIVERCONNECTIONREPORT-----*/

	public static String DRIVERCONNECTIONREPORT_DRIVERID = "DriverID";
	/**
	 * Date range for the report plus a flag limiting it to completed connections;
	 * GETCONNECTIONCUSTOMER repeats the same three names.
	 */
	public static String DRIVERCONNECTIONREPORT_FROMDATE = "FromDate";
	public static String DRIVERCONNECTIONREPORT_TODATE = "ToDate";
	public static String DRIVERCONNECTIONREPORT_ONLYCOMPLETED = "OnlyCompleted";

	/*-----DRIVERLOGIN----*/

	public static String DRIVERLOGIN_USERNAME = "Username";
	public static String DRIVERLOGIN_PASSWORD = "Password";
	public static String DRIVERLOGIN_DEVICEID = "DeviceID";
	public static String DRIVERLOGIN_DEVICEOS = "DeviceOS";

	/*-----CONNECTONFORCUSTOMER----*/

	public static String CONNECTIONFORCUSTOMER_CONNID = "ConnectionID";

	/*----CONNECTIONFORDRIVER---*/
	public static String CONNECTIONFORDRIVER_CONNECTIONID = "ConnectionID";
	/**
	 * Driver position names appear with identical values under several groups, and each group
	 * keeps its own copy.
	 */
	public static String CONNECTIONFORDRIVER_DRIVERLATITUDE = "DriverLatitude";
	public static String CONNECTIONFORDRIVER_DRIVERLONGITUDE = "DriverLongitude";

	/*----GETCONNECTIONCUSTOMER----*/

	public static String GETCONNECTIONCUSTOMER_CUSTOMERID = "CustomerID";
	public static String GETCONNECTIONCUSTOMER_FROMDATE = "FromDate";
	public static String GETCONNECTIONCUSTOMER_TODATE = "ToDate";
	public static String GETCONNECTIONCUSTOMER_ONLYCOMPLETED = "OnlyCompleted";

	/*-----GETCUSTOMERDETAILS-----*/

	public static String GETCUSTOMERDETAILS_CUSTOMERID = "CustomerID";

	/*----GETDRIVERDETAILS------*/

	public static String GETDRIVERDETAILS_DRIVERID = "DriverID";
	public static String GETDRIVERDETAILS_CUSTOMERLATITUDE = "CustomerLatitude";
	public static String GETDRIVERDETAILS_CUSTOMERLONGITUDE = "CustomerLongitude";

	/*----GETDRIVERMENU-----*/

	public static String GETDRIVERMENU_DRIVERID = "driverid";

	/*----GETNEARBYCUSTOMERS-----*/

	public static String GETNEARBYCUSTOMERS_DRIVERID = "DriverID";
	public static String GETNEARBYCUSTOMERS_DRIVERLATITUDE = "DriverLatitude";
	public static String GETNEARBYCUSTOMERS_DRIVERLONGITUDE = "DriverLongitude";

	/*----SETCUSTOMERIMAGE------*/

	public static String SETCUSTOMERIMAGE_CUSTOMERID = "CustomerID";
	public static String SETCUSTOMERIMAGE_IMAGEBYTE = "ImageByte";

	/*----UPDATECONNECTION-----*/

	public static String UPDATECONNECTION_CONNECTIONID = "ConnectionID";
	public static String UPDATECONNECTION_DRIVERREMARK = "DriverRemark";
	public static String UPDATECONNECTION_CUSTOMERREMARK = "CustomerRemark";
	public static String UPDATECONNECTION_STATUS = "Status";

	/*------UPDATECUSTOMER----*/

	public static String UPDATECUSTOMER_NAME = "Name";
	public static String UPDATECUSTOMER_PHONENUMBER = "PhoneNumber";
	public static String UPDATECUSTOMER_NOTIFICATION = "Notification";
	public static String UPDATECUSTOMER_CUSTOMERID = "CustomerID";
	public static String UPDATECUSTOMER_PASSWORD = "Password";
	public static String UPDATECUSTOMER_IMAGEBYTE = "ImageByte";

	/*------UPDATECUSTOMERLOCATION------*/

	public static String UPDATECUSTOMERLOCATION_CUSTOMERID = "CustomerID";
	public static String UPDATECUSTOMERLOCATION_CUSTOMERLATITUDE = "CustomerLatitude";
	public static String UPDATECUSTOMERLOCATION_CUSTOMERLONGITUDE = "CustomerLongitude";

	/*-------UPDATEDRIVER-------*/

	public static String UPDATEDRIVER_DRIVERID = "DriverID";
	public static String UPDATEDRIVER_IMAGEBYTE = "Imagebyte";
	public static String UPDATEDRIVER_NAME = "name";
	public static String UPDATEDRIVER_PHONENUMBER = "Phonenumber";
	public static String UPDATEDRIVER_PASSWORD = "password";

	/*-------UPDATEDRIVERLOCATION-----*/

	public static String UPDATEDRIVERLOCATION_DRIVERID = "DriverID";
	public static String UPDATEDRIVERLOCATION_DRIVERLATITUDE = "DriverLatitude";
	public static String UPDATEDRIVERLOCATION_DRIVERLONGITUDE = "DriverLongitude";

	/*------UPDATEDRIVERMENU-----*/

	public static String UPDATEDRIVERMENU_TRANSACTIONID = "TransactionID";
	public static String UPDATEDRIVERMENU_PRICE = "Price";
	public static String UPDATEDRIVERMENU_ISACTIVE = "IsActive";

	/**
	 * Overwritten with the tapped row's connection id each time a request list pay button is
	 * pressed, before the confirm dialog opens, so it holds only the latest tap.
	 */
	public static String PaymentConnectionID = "";

	/**
	 * Set in the same click as PaymentConnectionID and from the same row, so after a pay tap the
	 * two describe one request.
	 */
	public static String PaymentDriverID = "";

}
