/*
 * Models a three-level place tree: data lists RegionData, each holding CityData in its chinas
 * list, and each CityData holds CountryData in its own chinas list. Every level returns its name
 * from getPickerViewText, so the same picker code can show any level.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.ArrayList;

public class RegionRep extends BaseRep {
    public ArrayList<RegionData> data;

    public class RegionData implements Serializable {
        public String id;
        public String name;
        public String pid;
        public ArrayList<CityData> chinas;

        public String getPickerViewText() {
            return name;
        }
    }

    public class CityData implements Serializable {
        public String id;
        public String name;
        public String pid;
        public ArrayList<CountryData> chinas;

        public String getPickerViewText() {
            return name;
        }
    }

    /**
     * CountryData is the leaf level and has no chinas list.
     */
    public class CountryData implements Serializable {
        public String id;
        public String name;
        public String pid;

        public String getPickerViewText() {
            return name;
        }
    }
}
