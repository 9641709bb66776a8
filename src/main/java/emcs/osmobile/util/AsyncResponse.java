/*
 * Two callbacks a background job calls on success or failure, told apart by what.
 */
package emcs.osmobile.util;

/**
 * Callbacks of a finished or failed background job; what tells the job apart.
 */
public interface AsyncResponse {
	void processFinish(Integer what, String strValue);

	void processFails(Integer what, String strValue);
}
