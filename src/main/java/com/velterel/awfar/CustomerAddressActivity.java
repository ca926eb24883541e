/*
 * Drives the form from onCreate: it fills the fields, then the country spinner's listener calls
 * showCities and the city spinner's listener calls showAreas. Each of these fetches and caches a
 * missing list before filling its spinner. editCityIndex and editAreaId carry the edited address's
 * place through that chain and are cleared once applied. Saving runs validate, then
 * SaveAddressConnection posts the form through CustomerFetch.addAddress and closes the screen on
 * success.
 */
package com.velterel.awfar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import arg.awfar.Adapters.LandingCountryAdapters;
import arg.awfar.ConnectionHandler.Connection;
import arg.awfar.dataFetch.CustomerFetch;
import arg.awfar.model.Address;
import arg.awfar.model.Area;
import arg.awfar.model.City;
import arg.awfar.model.CityAreaStore;
import arg.awfar.model.Country;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * Add / edit address form. An "address" extra opens it in edit mode for that address, filled in
 * with its values; a new address starts from the customer's names and telephone. Country,
 * city and area are picked from New_Landing_Page.cityAreaStore; missing cities or areas are
 * loaded the way the landing page loads them. A successful save returns RESULT_OK.
 */
public class CustomerAddressActivity extends Activity {

	/**
	 * The application object cast to AwfarApp; passed to the spinner adapters and used for its
	 * connection detector.
	 */
	AwfarApp context;
	Address address;
	EditText firstName, lastName, telephone, street, buildingNumber, floor, apartmentNumber, landmark;
	Spinner countrySpinner, citySpinner, areaSpinner;
	CheckBox isDefault;
	Button save;
	ProgressDialog progressDialog;
	/**
	 * Row layout for all three spinners, chosen by language in onCreate.
	 */
	int rowResource;
	// in edit mode: the city and area to select once their lists are shown
	int editCityIndex = -1;
	/**
	 * 0 means no area is left to select; showAreas clears it once it finds that area.
	 */
	int editAreaId = 0;
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_address_activity);
		context = (AwfarApp) getApplicationContext();
		if (New_Landing_Page.cityAreaStore == null)
			context.retriveCityAreaStore();
		// Null when no extra is passed, which puts the form in add mode and also decides the save
		// url.
		address = (Address) getIntent().getSerializableExtra("address");

		firstName = (EditText) findViewById(R.id.addressFirstName);
		lastName = (EditText) findViewById(R.id.addressLastName);
		telephone = (EditText) findViewById(R.id.addressTelephone);
		street = (EditText) findViewById(R.id.addressStreet);
		buildingNumber = (EditText) findViewById(R.id.addressBuildingNumber);
		floor = (EditText) findViewById(R.id.addressFloor);
		apartmentNumber = (EditText) findViewById(R.id.addressApartmentNumber);
		landmark = (EditText) findViewById(R.id.addressLandmark);
		countrySpinner = (Spinner) findViewById(R.id.addressCountry);
		citySpinner = (Spinner) findViewById(R.id.addressCity);
		areaSpinner = (Spinner) findViewById(R.id.addressArea);
		isDefault = (CheckBox) findViewById(R.id.addressIsDefault);
		save = (Button) findViewById(R.id.addressSave);

		// Order matters: hints and, in edit mode, values are applied to these fields by index.
		EditText[] fields = {firstName, lastName, telephone, street, buildingNumber, floor, apartmentNumber, landmark};
		String[] hints;
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCancelable(false);
		if (New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN) {
			hints = new String[]{"First name", "Last name", "Telephone", "Street", "Building number", "Floor",
					"Apartment number", "Landmark"};
			isDefault.setText("Default address");
			save.setText("Save");
			progressDialog.setMessage("Processing");
			rowResource = R.layout.landing_city_row;
		} else {
			hints = new String[]{"الاسم الأول", "اسم العائلة", "رقم التليفون", "الشارع", "رقم المبنى", "الدور",
					"رقم الشقة", "علامة مميزة"};
			isDefault.setText("العنوان الافتراضى");
			save.setText("حفظ");
			progressDialog.setMessage("جارى التنفيذ");
			rowResource = R.layout.landing_city_row_ar;
		}
		for (int i = 0; i < fields.length; i++)
			fields[i].setHint(hints[i]);
		List<Country> countries = New_Landing_Page.cityAreaStore.getCountries();
		int countryIndex = 0;
		if (address != null) {
			String[] values = {address.getFirstName(), address.getLastName(), address.getPhone(), address.getStreet(),
					address.getBuildingNumber(), address.getFloor(), address.getApartmentNumber(), address.getLandmark()};
			for (int i = 0; i < fields.length; i++)
				fields[i].setText(values[i]);
			// Checked only when this address is the customer's current default.
			isDefault.setChecked(address.getAddressID() == New_Landing_Page.currentCustomer.getDefaultAddressId());
			editAreaId = address.getAreaID();
			// Finds the address's country; within it, editCityIndex becomes the last city whose
			// loaded areas contain the area id. Cities not loaded yet give no match, so
			// editCityIndex stays -1 and no city is preselected.
			for (int i = 0; i < countries.size(); i++) {
				if (countries.get(i).getCounrtyid() == address.getCountry_id()) {
					countryIndex = i;
					List<City> cities = countries.get(i).getCities();
					for (int j = 0; cities != null && j < cities.size(); j++)
						if (indexOfArea(cities.get(j).getAreas(), editAreaId) != -1)
							editCityIndex = j;
				}
			}
		} else {
			firstName.setText(New_Landing_Page.currentCustomer.getFirstName());
			lastName.setText(New_Landing_Page.currentCustomer.getLastName());
			telephone.setText(New_Landing_Page.currentCustomer.getTelephone());
		}

		// The initial selection reaches the listener below once the spinner is laid out, which is
		// how the first city list gets shown.
		countrySpinner.setAdapter(new LandingCountryAdapters(context, rowResource, countries));
		countrySpinner.setSelection(countryIndex);
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showCities((Country) countrySpinner.getItemAtPosition(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showAreas((City) citySpinner.getItemAtPosition(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// POST users/{id}/address_book adds, POST users/{id}/address_book/{address_id} edits
		url = "https://android.shop.example/users/" + New_Landing_Page.currentCustomer.getCustomerId()
				+ "/address_book" + (address == null ? "" : "/" + address.getAddressID());
		// validate runs on the UI thread before the save task starts; nothing is sent while any
		// check fails.
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate())
					new SaveAddressConnection().execute(url);
			}
		});
	}

	/**
	 * With no cities cached, fetches them, stores them in the Country and calls itself again to
	 * take the adapter branch; if the reply cannot be read, the spinner keeps its old list.
	 */
	void showCities(final Country country) {
		if (country.getCities() == null) {
			new Connection() {
				@Override
				protected void onPostExecute(String result) {
					CityAreaStore loaded = parse(result, "city");
					if (loaded != null && loaded.getCities() != null) {
						country.setCities(loaded.getCities());
						showCities(country);
					}
				}
			}.execute("https://android.shop.example/city/" + country.getCounrtyid());
			return;
		}
		citySpinner.setAdapter(new LandingCityAdapter(context, rowResource, country.getCities()));
		// The edit city index is used once, so a later change of country does not jump to that
		// position.
		if (editCityIndex != -1) {
			citySpinner.setSelection(editCityIndex);
			editCityIndex = -1;
		}
	}

	/**
	 * Same fetch-then-retry pattern as showCities, applied to the city's areas.
	 */
	void showAreas(final City city) {
		if (city.getAreas() == null) {
			new Connection() {
				@Override
				protected void onPostExecute(String result) {
					CityAreaStore loaded = parse(result, "areas");
					if (loaded != null && loaded.getAreas() != null) {
						city.setAreas(loaded.getAreas());
						showAreas(city);
					}
				}
			}.execute("https://android.shop.example/areas/" + city.getCityId());
			return;
		}
		areaSpinner.setAdapter(new LandingAreaAdapter(context, rowResource, city.getAreas()));
		// In edit mode this selects the saved area. editAreaId is cleared only when found, so it
		// is still tried on later area lists until one contains it.
		int areaIndex = indexOfArea(city.getAreas(), editAreaId);
		if (areaIndex != -1) {
			areaSpinner.setSelection(areaIndex);
			editAreaId = 0;
		}
	}

	/**
	 * First position whose area id matches, or -1 for no match or a null list.
	 */
	static int indexOfArea(List<Area> areas, int areaId) {
		for (int i = 0; areas != null && i < areas.size(); i++)
			if (areas.get(i).getAreaId() == areaId)
				return i;
		return -1;
	}

	/** Reads {"result":true,"<key>":{...}} of the city / areas services; null otherwise. */
	static CityAreaStore parse(String result, String key) {
		// Any failure, such as unreadable JSON, a missing key or result false, ends in null.
		// Example: a reply whose result is false gives null with no exception thrown.
		try {
			JSONObject json = new JSONObject(result);
			if (json.getBoolean("result"))
				return new Gson().fromJson(json.getString(key), CityAreaStore.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Checks every required field instead of stopping at the first, so each empty one shows its
	 * error; floor, apartment number and landmark may stay empty.
	 */
	boolean validate() {
		boolean valid = true;
		for (EditText field : new EditText[]{firstName, lastName, telephone, street, buildingNumber}) {
			if (field.getText().toString().trim().length() == 0) {
				field.setError(New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? "Required" : "مطلوب");
				valid = false;
			}
		}
		// No selected area also covers an area list that is not loaded yet.
		if (areaSpinner.getSelectedItem() == null) {
			Toast.makeText(this, New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? "Please select an area" : "من فضلك اختر المنطقة",
					Toast.LENGTH_SHORT).show();
			valid = false;
		}
		return valid;
	}

	/**
	 * Shows the non-cancelable progress dialog while the save runs; a result of 1 is treated as
	 * saved.
	 */
	private class SaveAddressConnection extends AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Sends the trimmed texts, the selected area id as a string, the default flag as 1 or
			// 0 and the selected country id.
			return CustomerFetch.addAddress(params[0], New_Landing_Page.currentCustomer.getApiKey(),
					firstName.getText().toString().trim(), lastName.getText().toString().trim(),
					String.valueOf(((Area) areaSpinner.getSelectedItem()).getAreaId()),
					street.getText().toString().trim(), buildingNumber.getText().toString().trim(),
					floor.getText().toString().trim(), apartmentNumber.getText().toString().trim(),
					landmark.getText().toString().trim(), isDefault.isChecked() ? "1" : "0", "", "",
					((Country) countrySpinner.getSelectedItem()).getCounrtyid(), telephone.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();
			// A result of 1 closes with RESULT_OK and any other code shows "not saved". A null
			// result picks between the no-internet and server messages by the connection check.
			if (result != null && result == 1) {
				setResult(RESULT_OK);
				finish();
			} else if (result != null) {
				Toast.makeText(CustomerAddressActivity.this,
						New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? "Address not saved" : "لم يتم حفظ العنوان", Toast.LENGTH_SHORT).show();
			} else if (!context.connectionDetector.isConnectingToInternet()) {
				Toast.makeText(CustomerAddressActivity.this,
						New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? "No Internet" : "لا يوجد اتصال بالشبكة", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CustomerAddressActivity.this,
						New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? "Server Connection Error" : "مشكلة فى السيرفر", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
