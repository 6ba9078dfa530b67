/*
 * Four calls through which a gatherer reads, replaces or extends a holder's list of apps and then
 * has the holder redraw.
 */
package com.mellatec.game.gamebooster.data;

import java.util.List;

/**
 * A holder of app data that AppDataCollector clears and fills while gathering.
 */
public interface AppDataSet {

    void notifyDataSetChanged();

    void addData(AppData appData);

    List<AppData> getList();

    void setList(List<AppData> appDataList);
}
