/*
 * The presenter reads the day-by-day records from DataManager once, in its constructor. It hands
 * them to the view, or calls showEmpty when no day was read.
 */
package com.evvinia.tonglianqianbao.band.ui.table;

import com.evvinia.tonglianqianbao.band.model.SportsRecord;
import com.evvinia.tonglianqianbao.band.ui.base.BasePresenter;
import com.evvinia.tonglianqianbao.band.util.DataManager;

import java.util.ArrayList;

/**
 * The sports record screen: one record a day from what was read from the band.
 */
public class SportsRecordContract {

    public interface View2 {
        void showRecords(ArrayList<SportsRecord> records);

        void showEmpty();
    }

    public static class Presenter extends BasePresenter {

        public Presenter(View2 view) {
            ArrayList<SportsRecord> records = DataManager.getInstance().getSportsRecords();
            // getSportsRecords always builds a new list, so it is never null here.
            if (records.isEmpty()) {
                view.showEmpty();
            } else {
                view.showRecords(records);
            }
        }
    }
}
