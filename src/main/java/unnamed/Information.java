/*
 * Sends two read requests to the information endpoints: one for a page of entries and one for a
 * single entry by id. Neither request sets a method or body, and both pass replies to the listener
 * through CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

public final class Information {

	public static void fetchInformationList(int page, int ipp,
			ResponseCallback listener) {
		StringBuilder path = new StringBuilder();
		path.append("/v1/information");
		// For example, page 2 and ipp 10 give "/v1/information?page=2&ipp=10".
		path.append("?page=").append(page);
		path.append("&ipp=").append(ipp);

		SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString());
		request.send(new CookedResponseDelegate(listener));
	}

	public static void fetchInformation(int infoId, ResponseCallback listener) {
		StringBuilder path = new StringBuilder();
		path.append("/v1/information");
		// For example, id 42 gives "/v1/information/42".
		path.append('/').append(infoId);

		SakashoHttpRequest request = new SakashoHttpRequest().withPath(path.toString());
		request.send(new CookedResponseDelegate(listener));
	}
}
