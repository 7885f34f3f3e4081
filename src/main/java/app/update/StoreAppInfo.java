/*
 * Turns a store's XML reply into three numbers by plain substring search rather than an XML
 * parser. parse calls extractTag for resultCode, versionCode and extraValue. It reads the first
 * two as numbers and walks the JSON held in extraValue to find a force-update version. toString
 * formats the three values for logging.
 */
package app.update;

import app.util.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StoreAppInfo {

  public final int resultCode;
  public final long latestVersionCode;
  public final long forceUpdateVersionCode;


  public StoreAppInfo(int resultCode, long latestVersionCode, long forceUpdateVersionCode) {
    this.resultCode = resultCode;
    this.latestVersionCode = latestVersionCode;
    this.forceUpdateVersionCode = forceUpdateVersionCode;
  }


  public static StoreAppInfo parse(String xmlString) {
    String resultCodeTag = extractTag(xmlString, "resultCode");
    String versionCodeTag = extractTag(xmlString, "versionCode");
    String extraValueTag = extractTag(xmlString, "extraValue");

    // A missing tag gives 0, but a tag whose text is not a number makes parseInt or parseLong
    // throw out of parse.
    int resultCode = resultCodeTag != null ? Integer.parseInt(resultCodeTag) : 0;
    long versionCode = versionCodeTag != null ? Long.parseLong(versionCodeTag) : 0;
    // Stays -1 when extraValue is absent or empty, or when any check below fails.
    long forceUpdateVersionCode = -1L;

    if (extraValueTag != null && !extraValueTag.isEmpty()) {
      // Each failed check throws, so the one catch logs the reason. Only the first service element
      // is examined, and it must have code 1 and name Force-update.
      try {
        JSONObject object = new JSONObject(extraValueTag);
        JSONArray serviceArray = object.optJSONArray("service");
        if (serviceArray == null || serviceArray.length() < 1) {
          throw new IllegalArgumentException("serviceJsonArray is not set");
        }

        JSONObject serviceObject = serviceArray.optJSONObject(0);
        if (serviceObject == null || 1 != serviceObject.optInt("code", 0)) {
          throw new IllegalArgumentException("unknown code");
        }

        if (!"Force-update".equals(serviceObject.optString("name"))) {
          throw new IllegalArgumentException("Force-update is not set");
        }

        JSONArray itemArray = serviceObject.optJSONArray("items");
        if (itemArray == null || itemArray.length() == 0) {
          throw new IllegalArgumentException("item is not set");
        }

        // The first item with the matching key wins; optLong gives -1 when its value can't be read
        // as a number.
        for (int i=0; i<itemArray.length(); i++) {
          JSONObject itemObject = itemArray.optJSONObject(i);
          if (itemObject != null && "MdxKitService".equals(itemObject.optString("key"))) {
            forceUpdateVersionCode = itemObject.optLong("value", -1L);
            break;
          }
        }
      }
      catch (Exception e) {
        AppLog.errorWithCause("StoreAppInfo", "getForceUpdateVersionCode", e);
      }
    }

    return new StoreAppInfo(resultCode, versionCode, forceUpdateVersionCode);
  }


  /**
   * Returns the text between the last opening tag and the first closing tag after it, or null if
   * either is missing. Example: for tag "a" in "<a>1</a><a>2</a>", lastIndexOf gives 8, startIndex
   * becomes 11 and the result is "2".
   */
  public static String extractTag(String xml, String tag) {
    // A null xml throws NullPointerException inside the try, so the method returns null.
    try {
      int startIndex = xml.lastIndexOf("<" + tag + ">");

      if (startIndex != -1) {
        startIndex += tag.length() + 2;

        int endIndex = xml.indexOf("</" + tag + ">", startIndex);
        if (endIndex != -1) {
          return xml.substring(startIndex, endIndex);
        }
      }
    }
    catch (Exception e) {
      // do nothing
    }

    return null;
  }


  @Override
  public String toString() {
    return "result=" + resultCode + ", last=" + latestVersionCode + ", force=" + forceUpdateVersionCode;
  }
}
