package com.evvinia.tonglianqianbao.band.ui.table;

import com.evvinia.tonglianqianbao.band.model.SleepRecord;
import com.evvinia.tonglianqianbao.band.ui.base.BasePresenter;
import com.evvinia.tonglianqianbao.band.util.DataManager;

import java.util.List;

/**
 * The sleep record screen: one record a night from what was read from the band.
 */
public class SleepRecordContract {

    public interface View2 {
        void showRecords(List<SleepRecord> records);
    }

    public static class Presenter extends BasePresenter {

        public Presenter(View2 view) {
            view.showRecords(DataManager.getInstance().getSleepRecords());
        }
    }
}
