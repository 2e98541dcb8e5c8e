/*
 * Holds six final strings describing one link: URL, title, subtitle, image URL, package name and
 * category, all set once by the constructor.
 */
package unnamed;

/**
 * Value object for a page link.
 */
class LinkInfo {
    public final String url;
    public final String title;
    public final String subtitle;
    public final String imageUrl;
    public final String packageName;
    public final String category;

    public LinkInfo(String url, String title, String subtitle, String imageUrl, String packageName, String category) {
        this.url = url;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.packageName = packageName;
        this.category = category;
    }
}
