/*
 * Operations a host offers to its screens: it holds the shared scanned app list, switches screens
 * and opens market pages, and sets the toolbar's title, action, elevation and visibility.
 * ScanningFragment calls setAppList and then showMainScreen.
 */
package com.free.Scleaner2018.interfaces;

import com.free.Scleaner2018.classes.AppInfo;

import java.util.List;

public interface AppController {

    enum ToolbarAction {
		NONE, 
		BACK, 
		OPTIONS
	};

	List<AppInfo> getAppList();
	void setAppList(List<AppInfo> appList);
	void showSafelist();
	void showSafelistAdd();
	void startBoost(int slowOptimalValue);
	void showFinishWithResults(long cleanedSize, int fasterPercent);
	void showFeedback();
	void gotoMarketPro();
	void gotoMarket();
	void showGift();
	void back();
	void finishApp();
	void setToolbarTitle(String title);
	void setToolbarSubtitle(String subtitle);
	void setToolbarAction(ToolbarAction toolbarAction);
	void setToolbarElevation(float elevation);
	void showToolbar(boolean show);
	void showMainScreen(int slowOptimalValue);
	void requestPermissions();
}
