/*
 * Holds a subtitle language: its ISO code, language name and label, all fixed in the constructor.
 */
package unnamed;

/**
 * Class encapsulates a subtitle language
 */
public class LanguageEntry {

    final String isoCode;

    final String languageName;
    /**
     * label has no getter, so only code in this package can read it.
     */
    final String label;

    public LanguageEntry(String isoCode, String languageName, String label) {
        this.isoCode = isoCode;
        this.languageName = languageName;
        this.label = label;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getLanguageName() {
        return languageName;
    }

}
