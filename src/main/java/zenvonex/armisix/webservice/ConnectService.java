/*
 * Sends blocking SOAP 1.1 requests to one catalogue web service and returns each reply as text.
 * Every public method follows the same steps: store the remote operation name, build a request
 * from its string parameters, wrap it in a .NET-style envelope, post it with a 5-second timeout
 * and turn the response into a string. METHOD_NAME, SOAP_ACTION and resultString are instance
 * fields that each call overwrites, so they only describe the latest request. Failures come back
 * as exception text, and three methods also raise error flags on Page_Login or Page_Register.
 */
package zenvonex.armisix.webservice;

import zenvonex.armisix.m_cat.Page_Login;
import zenvonex.armisix.m_cat.Page_Register;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConnectService {
	/**
	 * Read once when the instance is created: the system property mcat.service.url wins if it is
	 * set, otherwise the built-in endpoint is used, so setting the property later affects only new
	 * instances.
	 */
	private String URL = System.getProperty("mcat.service.url", "https://ws.garage.example/mobileGarageWS/MCatalogService.asmx");
    /**
     * Prefix for both the request element and the SOAP action; its trailing slash is what
     * separates it from the operation name when the two are concatenated.
     */
    private String NAMESPACE="http://tempuri.org/";
	/**
	 * Empty until a method runs; each method assigns its remote operation name here before
	 * building the request.
	 */
	private String METHOD_NAME = "";
	private String SOAP_ACTION = ""; 
	/**
	 * Last raw response object from the envelope, kept after the call returns until the next call
	 * replaces it.
	 */
	private Object resultString;
	/**
	 * Passed to HttpTransportSE in milliseconds, so 5000 means a stalled request fails after about
	 * five seconds and is reported through the catch branch.
	 */
	private int TimeOut = 5000;

    /**
     * Asks the service for its system status with no parameters; any failure sets
     * Page_Login._isError, which nothing here resets, so the caller has to clear it before relying
     * on it.
     */
    public String CheckAppSystem() {
        String strJSON = "";

        try {
            METHOD_NAME = "CheckAppSystem";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 write the request in the form ASP.NET web services expect, including
            // namespace-qualified parameter elements.
            envelope.dotNet = true;
            envelope.encodingStyle = SoapSerializationEnvelope.XSD;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TimeOut);
            SOAP_ACTION = NAMESPACE + METHOD_NAME;
            // Blocks until the reply arrives or the timeout passes; network errors, timeouts, SOAP
            // faults and unparsable replies surface as exceptions, here or from getResponse, and
            // are caught below.
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // getResponse returns the first element of the reply body; toString gives its text,
            // which is returned unparsed whatever format the service used.
            resultString = envelope.getResponse();
            strJSON = resultString.toString();
        } catch (Exception e) {
            Page_Login._isError = true;
            e.printStackTrace();
            // Returned in place of a reply as the exception's class name and message; a timeout,
            // for example, yields text starting with java.net.SocketTimeoutException.
            strJSON = e.toString();
        }

        return strJSON;
    }

	/**
	 * Checks a car registration number and password against the service; failures set the same
	 * Page_Login._isError flag as CheckAppSystem, so one flag covers both calls.
	 */
	public String CheckUserLoginMcatalog(String userCarRegNo, String password) {
		String strJSON = "";
		
		try{
			METHOD_NAME = "CheckUserLoginMcatalog";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			// The parameter names must match the service's names exactly.
			request.addProperty("userCarRegNo", userCarRegNo);
			// The Java argument password is sent under the remote name userPassword, so renaming
			// the argument is harmless but this string must stay.
			request.addProperty("userPassword", password);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.encodingStyle = SoapSerializationEnvelope.XSD;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TimeOut);
			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			resultString = envelope.getResponse();
			strJSON = resultString.toString();
		} catch (Exception e) {
            Page_Login._isError = true;
            e.printStackTrace();
            strJSON = e.toString();
		}
		
		return strJSON;
	}
	
	/**
	 * Calls the remote operation GetGmfgLupMfg with no parameters; unlike the login calls it
	 * raises no error flag.
	 */
	public String GetGmfgLupMfg() {
		String strJSON = "";
		
		try{
			METHOD_NAME = "GetGmfgLupMfg";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.encodingStyle = SoapSerializationEnvelope.XSD;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TimeOut);
			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			resultString = envelope.getResponse();
			strJSON = resultString.toString();
		} catch (Exception e) {
            e.printStackTrace();
            // With no flag set, the caller can detect failure only by recognising exception text
            // in the returned string.
            strJSON = e.toString();
		}
		
		return strJSON;
	}
	
	/**
	 * Same steps with a single gMfg parameter; failures return exception text and set no flag.
	 */
	public String GetGmodelLupVechicleGroupByGmfg(String gMfg) {
		String strJSON = "";
		
		try{
			METHOD_NAME = "GetGmodelLupVechicleGroupByGmfg";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("gMfg", gMfg);
			
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.encodingStyle = SoapSerializationEnvelope.XSD;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TimeOut);
			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			resultString = envelope.getResponse();
			strJSON = resultString.toString();
		} catch (Exception e) {
            e.printStackTrace();
            strJSON = e.toString();
		}
		
		return strJSON;
	}

    /**
     * Sends both gMfg and gModel, added in that order; failures set no flag.
     */
    public String GetCmodelLupVechicleGroupByGmfgGmodel(String gMfg, String gModel) {
        String strJSON = "";

        try{
            METHOD_NAME = "GetCmodelLupVechicleGroupByGmfgGmodel";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("gMfg", gMfg);
            request.addProperty("gModel", gModel);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.encodingStyle = SoapSerializationEnvelope.XSD;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TimeOut);
            SOAP_ACTION = NAMESPACE + METHOD_NAME;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            resultString = envelope.getResponse();
            strJSON = resultString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            strJSON = e.toString();
        }

        return strJSON;
    }
	
	/**
	 * Sends one catalogId string; the reply text is returned unparsed and failures set no flag.
	 */
	public String GetBuiltYearLupModelGroupingByCatalogId(String catalogId) {
		String strJSON = "";
		
		try{
			METHOD_NAME = "GetBuiltYearLupModelGroupingByCatalogId";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("catalogId", catalogId);
			
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.encodingStyle = SoapSerializationEnvelope.XSD;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TimeOut);
			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			resultString = envelope.getResponse();
			strJSON = resultString.toString();
		} catch (Exception e) {
            e.printStackTrace();
            strJSON = e.toString();
		}
		
		return strJSON;
	}
	
	/**
	 * Sends catalogId and builtFrom, both as strings, with failures reported only through the
	 * returned text.
	 */
	public String GetTrimLevelLupModelGroupingByCatalogIdBuiltFrom(String catalogId, String builtFrom) {
		String strJSON = "";
		
		try{
			METHOD_NAME = "GetTrimLevelLupModelGroupingByCatalogIdBuiltFrom";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("catalogId", catalogId);
			request.addProperty("builtFrom", builtFrom);
			
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.encodingStyle = SoapSerializationEnvelope.XSD;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TimeOut);
			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			resultString = envelope.getResponse();
			strJSON = resultString.toString();
		} catch (Exception e) {
            e.printStackTrace();
            strJSON = e.toString();
		}
		
		return strJSON;
	}
	
	/**
	 * Sends a cProjRef and a keyWord for a search; both go as plain strings and failures set no
	 * flag.
	 */
	public String SearchPartMasPartByCprojrefKeyword(String cProjRef, String keyWord) {
		String strJSON = "";
		
		try{
			METHOD_NAME = "SearchPartMasPartByCprojrefKeyword";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("cProjRef", cProjRef);
			request.addProperty("keyWord", keyWord);
			
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.encodingStyle = SoapSerializationEnvelope.XSD;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TimeOut);
			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			resultString = envelope.getResponse();
			strJSON = resultString.toString();
		} catch (Exception e) {
            e.printStackTrace();
            strJSON = e.toString();
		}
		
		return strJSON;
	}
	
	/**
	 * The Java name differs from the remote operation it calls, SaveMasUserMcat; the caller builds
	 * the strJson payload, which is sent as one string parameter.
	 */
	public String SaveMasUserMobile(String strJson){
		String returnStr = "";
		
		try{
			METHOD_NAME = "SaveMasUserMcat";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("strJson", strJson);
			
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.encodingStyle = SoapSerializationEnvelope.XSD;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TimeOut);
			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			resultString = envelope.getResponse();
			returnStr = resultString.toString();
		} catch (Exception e) {
            // Only this registration call raises Page_Register._isError; RegisTxnUserMobile
            // reports failure through its returned text alone.
            Page_Register._isError = true;
            e.printStackTrace();
            returnStr = e.toString();
		}
		
		return returnStr;
	}
	
	/**
	 * Calls the remote operation RegisTxnUserMcat with the same single strJson parameter as
	 * SaveMasUserMobile, but raises no error flag on failure.
	 */
	public String RegisTxnUserMobile(String strJson){
		String returnStr = "";
		
		try{
			METHOD_NAME = "RegisTxnUserMcat";
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("strJson", strJson);
			
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.encodingStyle = SoapSerializationEnvelope.XSD;
			envelope.setOutputSoapObject(request);
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TimeOut);
			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			resultString = envelope.getResponse();
			returnStr = resultString.toString();
		} catch (Exception e) {
            e.printStackTrace();
            returnStr = e.toString();
		}
		
		return returnStr;
	}

    /**
     * Requests the province list, with the reply format chosen by a request parameter rather than
     * by the envelope.
     */
    public String GetProvince() {
        String strJSON = "";

        try{
            METHOD_NAME = "GetProvince";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Every call sends the fixed returnType value JSON, so no caller can choose another
            // format through this method.
            request.addProperty("returnType", "JSON");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.encodingStyle = SoapSerializationEnvelope.XSD;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TimeOut);
            SOAP_ACTION = NAMESPACE + METHOD_NAME;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            resultString = envelope.getResponse();
            strJSON = resultString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            strJSON = e.toString();
        }

        return strJSON;
    }
}
