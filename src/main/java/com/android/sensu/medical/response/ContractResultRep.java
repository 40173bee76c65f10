/*
 * Response model whose data.items is a list of Contract entries.
 */
package com.android.sensu.medical.response;

import java.util.List;

public class ContractResultRep extends BaseRep {
    public static class ContractRep {
        public List<Contract> items;

    }
    public ContractRep data;
}
