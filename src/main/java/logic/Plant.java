/*
 * Loads the plant list from JSON and parses it into Plant objects; Bee reuses loadJson, getNewJson
 * and drawable for its own list. loadJson prefers a list saved in the preferences over the bundled
 * asset, and getNewJson replaces that saved list in the background, so a fetched list only shows
 * up on the next load. Image names are turned into drawable resource ids while parsing.
 */
package logic;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.cyvoto.next.bijenradar.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bee plant. The list ships with the app (assets json/plants.json); a list fetched from the
 * backend by getNewJson is kept in the preferences and used from then on.
 */
public class Plant {
    /**
     * This is the base address of the lists; the file requested is name + ".json".
     */
    static final String DATA_URL = "http://app.service.example/json/";

    public int id;
    public String Title;
    public String Description;
    public String ImageString;
    public int ImageResourceId;
    public int iconResourceId;

    public static ArrayList<Plant> getPlantsList() {
        ArrayList<Plant> plants = new ArrayList<Plant>();
        try {
            // A missing or mistyped field throws JSONException, which ends the loop and returns
            // the plants parsed before it.
            JSONArray json = loadJson("plants");
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                Plant plant = new Plant();
                plant.id = obj.getInt("id");
                plant.Title = obj.getString("Title");
                plant.Description = obj.getString("Description");
                plant.ImageString = obj.getString("Image");
                plant.ImageResourceId = drawable(plant.ImageString);
                plant.iconResourceId = drawable(obj.getString("Icon"));
                plants.add(plant);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return plants;
    }

    public static ArrayList<String> getPlantNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (Plant plant : getPlantsList()) {
            names.add(plant.Title);
        }
        return names;
    }

    public static void getNewJson() {
        getNewJson("plants");
    }

    /**
     * Returns Title, so a plant printed as text shows its name.
     */
    @Override
    public String toString() {
        return Title;
    }

    /**
     * The list saved under name + "Json" in the preferences, else the bundled json/name.json.
     */
    static JSONArray loadJson(String name) throws JSONException {
        String json = SharedPreferencesHelper.getString(name + "Json");
        // An empty saved string means no list has been fetched yet. The "\\A" delimiter makes
        // Scanner return the whole stream as one token.
        if (json.isEmpty()) {
            try {
                InputStream in = MainActivity.getInstance().getAssets().open("json/" + name + ".json");
                json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray(json);
    }

    /**
     * Fetches the current list from the backend and saves it for loadJson.
     */
    static void getNewJson(final String name) {
        // The request goes onto the shared Volley queue and the method returns at once. The
        // response is stored as its JSON text, and an error leaves the saved list as it was.
        JsonArrayRequest request = new JsonArrayRequest(DATA_URL + name + ".json",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        SharedPreferencesHelper.saveString(name + "Json", response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
        VolleySingleton.getInstance(MainActivity.getInstance()).getRequestQueue().add(request);
    }

    /**
     * getIdentifier gives 0 when no drawable has that name.
     */
    static int drawable(String name) {
        Activity activity = MainActivity.getInstance();
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }
}
