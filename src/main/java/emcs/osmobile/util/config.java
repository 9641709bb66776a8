/*
 * Holds one package-private constant naming the web service endpoint.
 */
package emcs.osmobile.util;

public class config {
	static final String WEB_SERVICE_URL = "http://webservice.example/mobileGarageWS/MCatalogService.asmx";
}
