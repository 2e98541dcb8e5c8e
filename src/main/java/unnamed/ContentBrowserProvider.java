/*
 * Supplies ContentBrowser's singleton as the scanner ScannerHolder provides.
 */
package unnamed;

public class ContentBrowserProvider extends ScannerHolder {
	
	@Override
	protected ContentBrowser createScanner() {
		return ContentBrowser.getInstance();
	}

}
