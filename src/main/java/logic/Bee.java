package logic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bee. id is its outcome in the key of Spot de bij (a bee outside the key has none); checkInId
 * is the number a bee check-in sends as plantTypeId. The list comes as Plant's does
 * (assets json/bees.json, or the list fetched by getNewJson).
 */
public class Bee {
    public String id;
    public String checkInId;
    public String Title;
    public String Description;
    public String Image;
    public int ImageResourceId;

    public static ArrayList<Bee> getBeeList() {
        ArrayList<Bee> bees = new ArrayList<Bee>();
        try {
            JSONArray json = Plant.loadJson("bees");
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                Bee bee = new Bee();
                bee.id = obj.has("id") ? obj.getString("id") : null;
                bee.checkInId = obj.getString("checkInId");
                bee.Title = obj.getString("Title");
                bee.Description = obj.getString("Description");
                bee.Image = obj.getString("Image");
                bee.ImageResourceId = Plant.drawable(bee.Image);
                bees.add(bee);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bees;
    }

    public static ArrayList<String> getBeeNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (Bee bee : getBeeList()) {
            names.add(bee.Title);
        }
        return names;
    }

    /**
     * @return the bees that the key of Spot de bij leads to
     */
    public static ArrayList<Bee> getSpotBeeList() {
        ArrayList<Bee> bees = new ArrayList<Bee>();
        for (Bee bee : getBeeList()) {
            if (bee.id != null) {
                bees.add(bee);
            }
        }
        return bees;
    }

    public static void getNewJson() {
        Plant.getNewJson("bees");
    }
}
