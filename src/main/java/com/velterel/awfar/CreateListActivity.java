/*
 * Lets the user create a shopping list for the current store, or edit an existing one, by choosing
 * a name and an optional monthly or weekly reminder. onCreate builds the form, then reads the
 * "type" extra and, for an update, the "index" extra that picks the list to edit. The done button
 * validates the trimmed name against the store's lists and writes the result into the customer
 * object held statically by New_Landing_Page. It then schedules a repeating AlarmManager broadcast
 * to AlarmReciever. The alarms list is loaded from the application object in onCreate, changed by
 * setAlarm and cancelAlarm, and saved back in onPause.
 */
package com.velterel.awfar;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import arg.awfar.model.AlarmObject;
import arg.awfar.model.ShoppingList;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;
import org.lucasr.twowayview.TwoWayView.Orientation;

public class CreateListActivity extends SherlockActivity {

	public static final int CREATE_LIST_REQUEST_CODE = 10;
	public static final int UPDATE_LIST_REQUEST_CODE = 11;
	/**
	 * The done handler compares type only with UPDATE_LIST_TYPE, so any other value,
	 * CREATE_LIST_TYPE included, takes the create path.
	 */
	public static final int CREATE_LIST_TYPE = 1;
	public static final int UPDATE_LIST_TYPE = 2;
	/**
	 * Return values of the two validators; the done handler picks its branch from them.
	 */
	public static final int EMPTY_NAME = 0;
	public static final int EXIST_NAME = 1;
	public static final int VALID_NAME = 2;
	
	EditText shoppingListNameEditText;
	ImageView doneShoppingList;
	ImageView cancelShoppingList;
	RadioGroup timeToNotifyRadioGroup;
	
	AlarmDayAdapter weekAdapter;
	AlarmDayAdapter monthAdapter;
	TwoWayView weekGrid;
	TwoWayView monthGrid;
	Dialog weekDialog;
	Dialog monthDialog;
	Button selectWeekDay;
	Button cancelWeekday;
	Button selectMonthDay;
	Button cancelMonthDay;
	ImageView backButton;
	/**
	 * index is the position of the edited list in the current store's lists; after a create it is
	 * set to the position of the appended list.
	 */
	int type;
	int index;
	/**
	 * The name the list had when opened for update, so the update validator can accept the list
	 * keeping its own name.
	 */
	String currentName;
	AwfarApp context;
	
	/**
	 * 0 means no reminder, 1 monthly and 2 weekly; the same value is stored in the ShoppingList
	 * and passed to setAlarm as notifyType.
	 */
	int notifyTypeValue;
	List<String> weekDays;
	List<String> monthDays;
	/**
	 * weekNotifyDay is a zero-based position in weekDays, where 0 is the "SAT" cell.
	 * monthNotifyDay is a one-based day number, so the month grid position is monthNotifyDay-1.
	 */
	int weekNotifyDay = 0;
	int monthNotifyDay = 1;
	List<AlarmObject> alarms;
	
	@SuppressLint("ResourceAsColor")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.back_custom_actionbar);
		context = (AwfarApp) getApplicationContext();
		// The done handler and the update setup below read currentCustomer and currentStore
		// directly, so any static still null is restored through the application object first.
		if (New_Landing_Page.currentCustomer == null) {
			context.retriveCurrentCustomerObject();
		}
		if (New_Landing_Page.currentStore == null) {
			context.retriveCurrentStoreObject();
		}
		if (New_Landing_Page.currentStores == null) {
			context.retriveStoreArray();
		}
		// When lang holds neither known value, the saved "lang" preference decides: "en", also the
		// default, gives English and any other string gives Arabic.
		if (New_Landing_Page.lang != New_Landing_Page.LANGUAGE_EN && New_Landing_Page.lang != New_Landing_Page.LANGUAGE_AR) {
			if (context.sharedPreferences.getString("lang", "en").equals("en")) {
				New_Landing_Page.lang = New_Landing_Page.LANGUAGE_EN;
			} else {
				New_Landing_Page.lang = New_Landing_Page.LANGUAGE_AR;
			}
		}
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			setContentView(R.layout.create_list_view);
		} else {
			setContentView(R.layout.create_list_view_ar);
		}
		backButton = (ImageView) findViewById(R.id.actionBarBack);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Every edit made by setAlarm and cancelAlarm goes to this list, which onPause persists.
		alarms = context.retriveAlarms();
		
		Display d = getWindowManager().getDefaultDisplay();
		d.getWidth();
		d.getHeight();

		weekGrid = (TwoWayView) findViewById(R.id.alarmWeekGrid);
		weekGrid.setOrientation(Orientation.HORIZONTAL);
		weekDays = new ArrayList<String>();
		weekDays.add("SAT");
		weekDays.add("SUN");
		weekDays.add("MON");
		weekDays.add("TUS");
		weekDays.add("WED");
		weekDays.add("THU");
		weekDays.add("FRI");
		weekAdapter = new AlarmDayAdapter(this, R.layout.alarm_day_cell, weekDays , 2);
		weekGrid.setAdapter(weekAdapter);
		
		weekGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tap only records the position; notifyDataSetChanged makes the adapter redraw
				// its cells.
				weekNotifyDay = position;
				weekAdapter.notifyDataSetChanged();
			}
		});

		monthGrid = (TwoWayView) findViewById(R.id.alarmMonthGrid);
		monthGrid.setOrientation(Orientation.HORIZONTAL);
		monthDays = new ArrayList<String>();
		// Thirty cells labelled "1" to "30", so a monthly reminder can never target day 31.
		for (int i = 0; i < 30; i++) {
			monthDays.add(String.valueOf(i + 1));
		}
		monthAdapter = new AlarmDayAdapter(this, R.layout.alarm_day_cell, monthDays , 1);
		monthGrid.setAdapter(monthAdapter);
		
		monthGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are zero-based, so tapping the fifth cell (position 4) stores day 5.
				monthNotifyDay = position+1;
				monthAdapter.notifyDataSetChanged();
			}
		});
		
		
		shoppingListNameEditText = (EditText) findViewById(R.id.shoppingListName);
		
		doneShoppingList = (ImageView) findViewById(R.id.doneShoppingList);
		cancelShoppingList = (ImageView) findViewById(R.id.cancelShoppingList);
		
		doneShoppingList.setOnClickListener(new OnClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				if (type == UPDATE_LIST_TYPE) {
					if (validateUpdateShoppingListName() == VALID_NAME) {
						int day = 0;
						switch (notifyTypeValue) {
						case 1:
							day = monthNotifyDay;
							break;
						case 2:
							day = weekNotifyDay;
							break;
						case 0:
							break;
						}
						// The replacement reuses the old list's request code and products, so only
						// its name and reminder change and its alarm identity stays the same.
						ShoppingList newShoppingList = new ShoppingList(shoppingListNameEditText.getText().toString().trim(), notifyTypeValue, day, New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).get(index).getRequestCode());
						newShoppingList.setProducts(New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).get(index).getProducts());
						New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).set(index, newShoppingList);
						Intent returnIntent = new Intent();
						returnIntent.putExtra("index", index);
						// The list at index already holds the new object, whose request code
						// matches the old one. Cancelling here drops the old alarm before setAlarm
						// registers the new one; in the other order, the fresh alarm would be
						// cancelled and removed from alarms. With notifyTypeValue 0 the list is
						// left with no alarm.
						cancelAlarm(New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).get(index).getRequestCode());
						String content2 = null;
						String messageString = null;
						switch (notifyTypeValue) {
						case 1:
							messageString = "AwfarMarket";
							if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
								content2 = "Today, It's time for your monthly " + newShoppingList.getName() + " list in store " + New_Landing_Page.currentStore.getLocaleName();
							} else {
								content2 = " جاء موعد قائمة " + newShoppingList.getName() + " االشهرية فى سوبر ماركت " + New_Landing_Page.currentStore.getLocaleName();
							}
							setAlarm(1,
									monthNotifyDay, messageString, content2, newShoppingList.getRequestCode());
							break;
						case 2:
							messageString = "AwfarMarket";
							if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
								content2 = "Today, It's time for your weekly " + newShoppingList.getName() + " list in store " + New_Landing_Page.currentStore.getLocaleName();
							} else {
								content2 = " جاء موعد قائمة " + newShoppingList.getName() + " الأسبوعية فى سوبر ماركت " + New_Landing_Page.currentStore.getLocaleName();
							}
							setAlarm(2,
									weekNotifyDay, messageString, content2, newShoppingList.getRequestCode());
							break;
						case 0:
							break;
						}
						// The caller receives the edited position in the "index" extra.
						setResult(RESULT_OK, returnIntent);
						finish();
					} else if (validateUpdateShoppingListName() == EXIST_NAME){
						if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
							shoppingListNameEditText.setError("Name exist");
						} else {
							shoppingListNameEditText.setError("الأسم متكرر");
						}
					} else {
						if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
							shoppingListNameEditText.setError("Please Enter List Name");
						} else {
							shoppingListNameEditText.setError("من فضلك ادخل اسم القائمة");
						}
					}
				} else {
					if (validateCreateShoppingListName() == VALID_NAME) {
						int day = 0;
						switch (notifyTypeValue) {
						case 1:
							day = monthNotifyDay;
							break;
						case 2:
							day = weekNotifyDay;
							break;
						case 0:
							break;
						}
						// A new request code from the customer gives this list its own
						// PendingIntent identity.
						ShoppingList newShoppingList = new ShoppingList(shoppingListNameEditText.getText().toString().trim(), notifyTypeValue, day, New_Landing_Page.currentCustomer.getUniqueRequestCode());
						New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).add(newShoppingList);
						// The new list was appended, so its position is the last index.
						index = New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).size() - 1;
						String content2 = null;
						String messageString = null;
						switch (notifyTypeValue) {
						case 1:
							messageString = "AwfarMarket";
							if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
								content2 = "Today, It's time for your monthly " + newShoppingList.getName() + " list in store " + New_Landing_Page.currentStore.getLocaleName();
							} else {
								content2 = " جاء موعد قائمة " + newShoppingList.getName() + " الشهرية فى سوبر ماركت " + New_Landing_Page.currentStore.getLocaleName();
							}
							setAlarm(1,
									monthNotifyDay, messageString, content2, newShoppingList.getRequestCode());
							break;
						case 2:
							messageString = "AwfarMarket";
							if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
								content2 = "Today, It's time for your weekly " + newShoppingList.getName() + " list in store " + New_Landing_Page.currentStore.getLocaleName();
							} else {
								content2 = "اليوم  جاء موعد قائمة " + newShoppingList.getName() + " الأسبوعية فى سوبر ماركت " + New_Landing_Page.currentStore.getLocaleName();
							}
							setAlarm(2,
									weekNotifyDay, messageString, content2, newShoppingList.getRequestCode());
							break;
						case 0:
							break;
						}
						// The create path returns RESULT_OK with no data.
						setResult(RESULT_OK);
						finish();
					} else if (validateCreateShoppingListName() == EXIST_NAME){
						if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
							shoppingListNameEditText.setError("Name exist");
						} else {
							shoppingListNameEditText.setError("الأسم متكرر");
						}
					} else {
						if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
							shoppingListNameEditText.setError("Please Enter List Name");
						} else {
							shoppingListNameEditText.setError("من فضلك ادخل اسم القائمة");
						}
					}
				}
			}
		});
		
		cancelShoppingList.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing was written to the customer or the alarms, so cancelling leaves all
				// state as it was.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		
		// Notify Type Radio Group
		
		timeToNotifyRadioGroup = (RadioGroup) findViewById(R.id.notificationType);
		// A check set by the layout during inflation happens before this listener exists and does
		// not change notifyTypeValue; only later checks do.
		timeToNotifyRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.monthlyNotify:
					notifyTypeValue = 1;
					monthGrid.setVisibility(View.VISIBLE);
					weekGrid.setVisibility(View.GONE);
					monthGrid.requestFocusFromTouch();
					// Grid selection is zero-based, hence monthNotifyDay-1.
					monthGrid.setSelection(monthNotifyDay-1);
					monthAdapter.notifyDataSetChanged();
					monthGrid.invalidate();
					break;
				case R.id.weeklyNotify:
					notifyTypeValue = 2;
					weekGrid.setVisibility(View.VISIBLE);
					monthGrid.setVisibility(View.GONE);
					weekGrid.requestFocusFromTouch();
					weekGrid.setSelection(weekNotifyDay);
					weekAdapter.notifyDataSetChanged();
					weekGrid.invalidate();
					break;
				case R.id.notNotify:
					notifyTypeValue = 0;
					weekGrid.setVisibility(View.GONE);
					monthGrid.setVisibility(View.GONE);
					break;
				}
			}
		});
		
		// In update mode, check() fires the listener above before the stored day is loaded, so the
		// listener selects the default cell; onResume runs afterwards and selects again using the
		// loaded day.
		type = getIntent().getExtras().getInt("type");
		if (type == UPDATE_LIST_TYPE) {
			if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
				doneShoppingList.setImageResource(R.drawable.button_update_info);
			} else {
				doneShoppingList.setImageResource(R.drawable.button_update_info_ar);
			}
			index = getIntent().getExtras().getInt("index");
			currentName = New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).get(index).getName();
			shoppingListNameEditText.setText(currentName);
			switch (New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).get(index).getNotifyType()) {
			case 0:
				timeToNotifyRadioGroup.check(R.id.notNotify);
				notifyTypeValue = 0;
				break;
			case 1:
				timeToNotifyRadioGroup.check(R.id.monthlyNotify);
				notifyTypeValue = 1;
				// For a monthly list getNotifyTime holds the one-based day of the month; for a
				// weekly list it holds the week grid position.
				monthNotifyDay = New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).get(index).getNotifyTime();
				break;
			case 2:
				timeToNotifyRadioGroup.check(R.id.weeklyNotify);
				notifyTypeValue = 2;
				weekNotifyDay = New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).get(index).getNotifyTime();
				break;
			}
		}
	}
	
	/**
	 * Any existing list with the trimmed name, compared case-sensitively, blocks a create.
	 */
	private int validateCreateShoppingListName() {
		if (shoppingListNameEditText.getText().toString().trim().isEmpty()) {
			return EMPTY_NAME;
		} else if (getNumberOfExistance() > 0) {
			return EXIST_NAME;
		} else {
			return VALID_NAME;
		}
	}
	
	/**
	 * One match is allowed only when it is the list's own unchanged name. For example, keeping
	 * "Weekly" with one match is valid, while renaming to "Monthly" when another list already has
	 * that name gives a count of 1 that is not currentName, so it returns EXIST_NAME.
	 */
	private int validateUpdateShoppingListName() {
		if (shoppingListNameEditText.getText().toString().trim().isEmpty()) {
			return EMPTY_NAME;
		} else if ((getNumberOfExistance() == 1 && currentName.equals(shoppingListNameEditText.getText().toString().trim())) || (getNumberOfExistance() == 0)) {
			return VALID_NAME;
		} else {
			return EXIST_NAME;
		}
	}
	
	/**
	 * Counts the current store's lists whose name equals the trimmed text exactly; names saved by
	 * this activity are trimmed too, so the comparison is consistent.
	 */
	private int getNumberOfExistance() {
		int number = 0;
		for (int i = 0; i < New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).size(); i++) {
			if (New_Landing_Page.currentCustomer.getStoreShoppingLists(New_Landing_Page.currentStore.getStoreId()).get(i).getName().equals(shoppingListNameEditText.getText().toString().trim())) {
				number++;
			}
		}
		return number;
	}
	
	/**
	 * The first trigger is now plus daysToAdd whole days, keeping the current time of day. From
	 * then on the alarm repeats every period days. Callers pass only notifyType 1 or 2; any other
	 * value leaves both numbers at 0.
	 */
	public void setAlarm(int notifyType, int notifyDay, String message1, String message2, int requestCode) {
		int daysToAdd = 0;
		long period = 0;
		switch (notifyType) {
		case 1:
			// Example: notifyDay 5 on the 20th gives (5-20+30)%30 = 15 days ahead. When notifyDay
			// equals today, daysToAdd is 0 and the first alarm is due immediately.
			daysToAdd = (notifyDay - Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 30) % 30;
			period = 30;
			break;
		case 2:
			// The day is compared with Calendar.DAY_OF_WEEK, which runs from 1 to 7. Example:
			// notifyDay 3 when DAY_OF_WEEK is 5 gives (3-5+7)%7 = 5 days ahead.
			daysToAdd = (notifyDay - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
			period = 7;
			break;
		}
		Intent intentAlarm = new Intent(CreateListActivity.this,
				AlarmReciever.class);
		intentAlarm.putExtra("message1", message1);
		intentAlarm.putExtra("message2", message2);
		intentAlarm.putExtra("id", requestCode);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, daysToAdd);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// period is a long, so the interval is computed in long arithmetic. Thirty days is
		// 2,592,000,000 ms, which would overflow int.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				(period * 24 * 60 * 60 * 1000), PendingIntent.getBroadcast(context,
						requestCode, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
		// The alarm is recorded so it can be saved in onPause and later removed by request code.
		alarms.add(new AlarmObject(notifyType, notifyDay, requestCode, message1, message2));
	}
	
	/**
	 * Intent matching ignores extras, so an intent with the same component and request code finds
	 * the PendingIntent that setAlarm created, and cancel stops it.
	 */
	public void cancelAlarm(int requestCode) {
		Intent intentAlarm = new Intent(CreateListActivity.this,
				AlarmReciever.class);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(PendingIntent.getBroadcast(context,
				requestCode, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
		// Removing through the iterator avoids ConcurrentModificationException, and every entry
		// with this request code is dropped, not only the first.
		for (Iterator<AlarmObject> iter = alarms.iterator(); iter.hasNext(); ) {
		    AlarmObject alarmObject = iter.next();
		    if (alarmObject.getRequestCode() == requestCode) {
		        iter.remove();
		    }
		}
	}
	
	@SuppressLint("ResourceAsColor")
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// Selections are applied again here because onResume runs after onCreate has loaded the
		// stored days.
		weekGrid.requestFocusFromTouch();
		weekGrid.setSelected(true);
		weekGrid.setSelection(weekNotifyDay);
		weekAdapter.notifyDataSetChanged();
		weekGrid.invalidate();
		
		monthGrid.requestFocusFromTouch();
		monthGrid.setSelection(monthNotifyDay-1);
		monthAdapter.notifyDataSetChanged();
		monthGrid.invalidate();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the persisted alarms in step with changes made before
		// finish().
		context.saveAlarms(alarms);
	}
}
