/*
 * Reads a whole text asset into one string, line by line, decoding it with the platform's default
 * charset.
 */
package com.evvinia.appayassistex.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/* Asset文件读取 */
public final class AssetReader {

  public static String readAssetText(final Context context, final String name) {

    StringBuffer result = new StringBuffer();
    InputStreamReader sReader = null;
    BufferedReader bReader = null;
    InputStream stream = null;
    String tempText;
    try {
      stream = context.getAssets().open(name);
      sReader = new InputStreamReader(stream);
      bReader = new BufferedReader(sReader);
      // readLine strips line endings, so "\n" is appended to every line; CRLF endings come out as
      // LF, and any non-empty result ends with a newline.
      while ( (tempText = bReader.readLine()) != null) {
        result.append(tempText).append("\n");
      }

    }
    catch (FileNotFoundException fe) {
      fe.printStackTrace();
    }
    catch (IOException io) {
      io.printStackTrace();
    }
    finally {
      // The stream and both readers are closed here, on success or failure.
      try {
        if (stream != null) {
          stream.close();
        }
        if (sReader != null) {
          sReader.close();
        }
        if (bReader != null) {
          bReader.close();
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }

    return result.toString();
  }

}
