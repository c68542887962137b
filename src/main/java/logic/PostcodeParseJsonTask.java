/*
 * Reads two JSON asset files on a background thread and rebuilds the shared FragmentMap.POSTCODE2
 * list of Postcode2 shapes from them. doInBackground loads the shape file as one string, asks
 * getPoscodeData for a postcode-to-color map, then scans the shape text token by token, creating a
 * Postcode2 for each code and attaching coordinate strings to it. Read errors go to the handler's
 * onTaskError, and onPostExecute passes the final result to onTaskCompleted.
 */
package logic;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvoto.next.bijenradar.FragmentMap;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Help to parse all data for the postcode2 and other data including.
 *
 */
public class PostcodeParseJsonTask  extends AsyncTask<Void, Void, String> {

    private Context mContext;

    OnTaskCompleted handler;

    public PostcodeParseJsonTask(Context context, OnTaskCompleted handler) {
        mContext = context;
        this.handler = handler;
    }

    protected String doInBackground(Void... params) {
        String json = "";
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(mContext.getAssets().open("json/pc2gebieden.json")))) {

            // do reading, usually loop until end of file reading
            String mLine = reader.readLine();

            // Line breaks are dropped while joining, so the parse below sees the whole file as one
            // line; if opening or reading fails, json keeps whatever was read so far, possibly
            // nothing, and parsing still runs.
            while (mLine != null) {
                //process line
                json = json + mLine;
                mLine = reader.readLine();
            }
        } catch (FileNotFoundException e) {
            handler.onTaskError("FileNotFoundException");
        } catch (EOFException e) {
            handler.onTaskError("EOFException");
        } catch (IOException e) {
            handler.onTaskError("IOException");

        }

        //parse colors values + values to dictionary.
        Hashtable<String, String> postcodeData =  getPoscodeData(mContext);

        // A new list replaces the static one on every run, so entries from an earlier run are
        // discarded rather than appended to.
        FragmentMap.POSTCODE2 =  new ArrayList<>();

        // Gives coordinates that appear before the first code somewhere to go; this object is
        // never added to the list.
        Postcode2 postcode2object = new Postcode2();

        // Quotes are removed and the text is cut at every colon and brace, so a pair such as
        // "PC2CODE,#text":"10" yields the tokens PC2CODE,#text and 10, putting each value in the
        // token right after its key.
        json = json.replaceAll("\"", "");
        String[] separated = json.split("[:{}]");

        for( int i=0; i< separated.length; i++ ) {
            String str = separated[i];

            if (str.compareTo("PC2CODE,#text") == 0) {
                postcode2object = new Postcode2();
                FragmentMap.POSTCODE2.add(postcode2object);
                postcode2object.setPostcode2(separated[i+1]);
                // The color comes from the postcode.json map, so a code absent there gets a null
                // color.
                postcode2object.setColor(postcodeData.get(postcode2object.getPostcode2()));
                postcode2object.setPostcode2(separated[i+1]);
            }
            // Coordinates attach to whichever Postcode2 was created most recently.
            if(str.compareTo("coordinates") == 0){
                postcode2object.addCoordinates(separated[i + 1]);
            }
        }

        return "DONE";
    }



    @Override
    protected void onPostExecute(String result) {
        handler.onTaskCompleted(result);
    }




    /**
     * Builds a postcode-to-color map from postcode.json, an array of objects with string fields PC
     * and Value. Value is a one-based index into colorList, so "1" picks the first entry and "4"
     * the last.
     */
    private Hashtable<String, String> getPoscodeData(Context context) {
        ArrayList<String> colorList =  new ArrayList<String>();
        colorList.add("#7F77f011");
        colorList.add("#7Fa8f6aa");
        colorList.add("#7Ff3a8a9");
        colorList.add("#7Fed452f");

        Random rand = new Random();

        Hashtable<String, String> colors = new Hashtable<>();

        String json = "";
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("json/postcode.json")))) {

            // do reading, usually loop until end of file reading
            String mLine = reader.readLine();

            while (mLine != null) {
                //process line
                json = json + mLine;
                mLine = reader.readLine();
            }
        } catch (FileNotFoundException e) {
            handler.onTaskError("FileNotFoundException");
        } catch (EOFException e) {
            handler.onTaskError("EOFException");
        } catch (IOException e) {
            handler.onTaskError("IOException");
        }


        try {
            JSONArray jsonObject = new JSONArray(json);
            JSONObject posti = new JSONObject();
            for(int i = 0; i < jsonObject.length(); i++){
                posti = jsonObject.getJSONObject(i);
                String value = (String)posti.get("Value");
                colors.put((String) posti.get("PC"), colorList.get(Integer.parseInt(value)-1));
            }
        }catch (JSONException e){
            // On a JSON error the loop stops, and the map keeps only the entries added before it.
            e.printStackTrace();
        }
        return colors;
    }


}
