package logic;

import java.util.ArrayList;

/**
 * One row of the plant list: at most two plants, left and right.
 */
public class PlantArray {
    private ArrayList<Plant> plants = new ArrayList<Plant>();

    public void add(Plant plant) {
        plants.add(plant);
    }

    /**
     * @return the plant at that place, or null where the row holds no plant there
     */
    public Plant get(int index) {
        return index < plants.size() ? plants.get(index) : null;
    }
}
