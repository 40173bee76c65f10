/*
 * Response model listing entries with a number, status and begin time, each possibly linked to an
 * order.
 */
package com.android.sensu.medical.response;

import java.io.Serializable;
import java.util.List;

public class BoardRoomRep extends BaseRep {

    public List<BoardRoomData> data;

    public class BoardRoomData implements Serializable {


        public String numbers;
        public String status;
        /**
         * Nests a BoardRoomOrder with the order's id, number and goods name.
         */
        public BoardRoomOrder order;
        public String begin_times;
        public String order_id;
    }

    public class BoardRoomOrder implements Serializable {
        public String id;
        public String order_number;
        public String goods_name;
    }

}
