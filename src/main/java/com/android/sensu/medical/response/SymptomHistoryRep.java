/*
 * Lists past symptom entries directly in data, each with an id and a sex, age, name and symptoms;
 * age stays a string and needs parsing for numeric use.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class SymptomHistoryRep extends BaseRep {
    public List<SymptomHistoryData> data;

    public class SymptomHistoryData implements Serializable {
        public String id;
        public String sex;
        public String age;
        public String name;
        public String symptoms;
    }
}
