/*
 * Groups the app's fixed strings into three sets: server path fragments appended to a host or the
 * stored domain, SharedPreferences key names, and the preferences file, cache folder and crash log
 * names.
 */
package ce.zshop.base;

public interface Constant {
	
	public interface URL{
		String OSS_HOST = "http://ossmaint.example/commonOSSMaint";
		
		/**
		 * A site id must be appended after the trailing "=".
		 */
		String QUERY_DOAMIN = "/mobileClient.do?method=siteInfo&siteId=";
		
		String BASE_INFO = "/mobileClient.do?method=siteData";
		
		String INSTALLED = "/mobileClient.do?method=installed";
		
		String INDEX = "/index.html";
		
		String MEMBERS_INDEX = "/members_index.html";
		
		String MEMBER_CARD = "/card.html";
		
		String PRODUCT_CATEGORY = "/product_category.html";
		
		String ORDER_MYCART = "/order_mycart.html";
		
		String PRODUCT_SEARCH = "/product_search.html";
		
		String HISTORY = "/pro_view.html";
	}
	
	public interface SP{
		String LAST_VERSION = "last_version";
		String DOWNLOAD_APK = "download_apk";
		String SITE_NAME = "siteName";
		String LOAD_URL = "loadUrl";
		String PC_SITE_URL = "pcsiteUrl";
		String LOGO = "logo";
		String HOTLINE = "hotline";
		String INITIAL_PAGE_MODE = "initial_page_mode";
		String DOMAIN = "domain";
		String INTALL_STATISTICS = "intall_statistics";
	}
	
	String SP_NAME = "zshop";
	
	/**
	 * Appended to the external storage root, so it keeps both leading and trailing slashes.
	 */
	String CACHE_PATH = "/zshop/";
	
	String LOG_FILE_NAME = "zshop_log.txt";
}
