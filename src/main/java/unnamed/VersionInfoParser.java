/*
 * Maps six string fields of a JSON object into a LinkInfo, and returns null when the object itself
 * is null.
 */
package unnamed;

import org.json.JSONObject;

class VersionInfoParser
{
   public LinkInfo parse(JSONObject json)
   {
      LinkInfo info = null;
      if (json != null)
      {
         // optString with a null fallback leaves absent keys as null rather than empty. The
         // constructor takes displayVersion before buildVersion.
         final String url = json.optString("url", null);
         final String versionString = json.optString("version_string", null);
         final String buildVersion = json.optString("build_version", null);
         final String displayVersion = json.optString("display_version", null);
         final String identifier = json.optString("identifier", null);
         final String instanceIdentifier = json.optString("instance_identifier", null);
         info = new LinkInfo(url, versionString, displayVersion, buildVersion, identifier, instanceIdentifier);
      }
      return info;
   }
}
