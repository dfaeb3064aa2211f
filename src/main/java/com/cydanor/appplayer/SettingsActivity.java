/*
 * Lets the user pick one of nine colour themes with checkboxes that act as a single-choice group,
 * and offers a contact mail button. Each tap clears every box, re-checks the tapped one, stores
 * its name under the "theme" preference and relaunches the activity with its own intent. On
 * creation, the stored name is read back to re-check the matching box, the listeners are attached,
 * and the first banner from the app configuration is shown when the layout has an ad container.
 */
package com.cydanor.appplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.cydanor.appplayer.support.AppUtils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	
	private Button contactButton;
	
	private CheckBox amberCheckBox;
	private CheckBox indigoCheckBox;
	private CheckBox blueGrayCheckBox;
	private CheckBox pinkCheckBox;
	private CheckBox greenSeaCheckBox;
	private CheckBox darkGrayCheckBox;
	private CheckBox orangeCheckBox;
	private CheckBox redCheckBox;
	private CheckBox purpleCheckBox;

	/**
	 * Passed to setContentLayout in onCreate together with the settings layout.
	 */
	private int menuPosition = 9;
	
	/**
	 * All nine theme boxes share this handler, so it tells them apart by view id; an id outside
	 * the cases clears every box, stores nothing and still relaunches.
	 */
	@Override
	public void onClick(View view) {
		// Resetear todas las opciones de seleccion de tema
		amberCheckBox.setChecked(false);
		indigoCheckBox.setChecked(false);
		orangeCheckBox.setChecked(false);
		blueGrayCheckBox.setChecked(false);
		pinkCheckBox.setChecked(false);
		greenSeaCheckBox.setChecked(false);
		darkGrayCheckBox.setChecked(false);
		redCheckBox.setChecked(false);
		purpleCheckBox.setChecked(false);
		
		// Cambiar el tema y reiniciar actividad
		switch (view.getId()) {
		
		case R.id.checkBoxAmber:
			amberCheckBox.setChecked(true);
			AppUtils.setPreference(getApplicationContext(), "theme", "AMBER");
		break;
		case R.id.checkBoxIndigo:
			indigoCheckBox.setChecked(true);
			AppUtils.setPreference(getApplicationContext(), "theme", "INDIGO");
		break;
		case R.id.checkBoxOrange:
			orangeCheckBox.setChecked(true);
			AppUtils.setPreference(getApplicationContext(), "theme", "ORANGE");
		break;
		case R.id.checkBoxPink:
			pinkCheckBox.setChecked(true);
			AppUtils.setPreference(getApplicationContext(), "theme", "PINK");
		break;
		case R.id.checkBoxGreenSea:
			greenSeaCheckBox.setChecked(true);
			AppUtils.setPreference(getApplicationContext(), "theme", "GREENSEA");
		break;
		case R.id.checkBoxRed:
			redCheckBox.setChecked(true);
			AppUtils.setPreference(getApplicationContext(), "theme", "RED");			
		break;
		case R.id.checkBoxDarkGray:
			darkGrayCheckBox.setChecked(true);
			AppUtils.setPreference(getApplicationContext(), "theme", "DARKGRAY");
		break;
		case R.id.checkBoxBlueGray:
			blueGrayCheckBox.setChecked(true);
			AppUtils.setPreference(getApplicationContext(), "theme", "BLUEGRAY");			
		break;
		case R.id.checkBoxPurple:
			purpleCheckBox.setChecked(true);
			AppUtils.setPreference(getApplicationContext(), "theme", "PURPLE");
		break;
		default:
		break;
		}
		
		// Recargar Intent, para que se aplique el tema
		finish();
		// The preference is written before the relaunch, so the new instance's onCreate reads the
		// new name in its switch and re-checks the same box, e.g. tapping Pink stores "PINK" and
		// the next instance checks pinkCheckBox.
		startActivity(getIntent());
	}

	/**
	 * onCreate does not call super.onCreate itself; savedInstanceState goes to setContentLayout
	 * instead, and the view lookups below only come after that call.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Llamo a configuracion interna
		setContentLayout(savedInstanceState, R.layout.activity_settings, menuPosition);
		
		// Definir opciones de configuracion
		amberCheckBox = (CheckBox) findViewById(R.id.checkBoxAmber);
		indigoCheckBox = (CheckBox) findViewById(R.id.checkBoxIndigo);
		blueGrayCheckBox = (CheckBox) findViewById(R.id.checkBoxBlueGray);
		pinkCheckBox = (CheckBox) findViewById(R.id.checkBoxPink);
		greenSeaCheckBox = (CheckBox) findViewById(R.id.checkBoxGreenSea);
		darkGrayCheckBox = (CheckBox) findViewById(R.id.checkBoxDarkGray);
		orangeCheckBox = (CheckBox) findViewById(R.id.checkBoxOrange);
		redCheckBox = (CheckBox) findViewById(R.id.checkBoxRed);
		purpleCheckBox = (CheckBox) findViewById(R.id.checkBoxPurple);
		
		// Dejar marcada la opcion seleccionada al recargar la actividad
		switch (AppUtils.getPreference(getApplicationContext(), "theme")) {
		// Only the nine exact upper-case names match; any other stored value falls to default and
		// leaves every box unchecked.
		case "AMBER":
			amberCheckBox.setChecked(true);
		break;
		case "INDIGO":
			indigoCheckBox.setChecked(true);
		break;
		case "ORANGE":
			orangeCheckBox.setChecked(true);
		break;
		case "PINK":
			pinkCheckBox.setChecked(true);
		break;
		case "GREENSEA":
			greenSeaCheckBox.setChecked(true);
		break;
		case "RED":
			redCheckBox.setChecked(true);
		break;
		case "DARKGRAY":
			darkGrayCheckBox.setChecked(true);
		break;
		case "BLUEGRAY":
			blueGrayCheckBox.setChecked(true);
		break;
		case "PURPLE":
			purpleCheckBox.setChecked(true);
		break;
		default:
		break;
		}
		
		// setChecked calls above do not reach these listeners; only user taps call onClick.
		amberCheckBox.setOnClickListener(this);
		indigoCheckBox.setOnClickListener(this);
		blueGrayCheckBox.setOnClickListener(this);
		pinkCheckBox.setOnClickListener(this);
		greenSeaCheckBox.setOnClickListener(this);
		darkGrayCheckBox.setOnClickListener(this);
		orangeCheckBox.setOnClickListener(this);
		redCheckBox.setOnClickListener(this);
		purpleCheckBox.setOnClickListener(this);
		
		// Asignar link para enviar correo
		contactButton = (Button) findViewById(R.id.buttonContact);
		contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message/rfc822 type set below limits the chooser to apps that accept mail,
				// EXTRA_EMAIL must be a String array, and the subject is the contactSubject text,
				// a space, then the app name, with an empty body.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.emailContact)});
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contactSubject) + " " + getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, "");
				intent.setType("message/rfc822");
				startActivity(Intent.createChooser(intent, getString(R.string.chooseMailClient)));
			}
		});
		
		// Cargar Banners de Publicidad
		adContainer = (RelativeLayout) findViewById(R.id.ad);
		
		// Mostrar el Banner
		if (adContainer != null) {
			// Any exception here, including one from a null appConfig, is only logged, so the
			// settings screen still opens without a banner.
			try {
				// Se carga banner 1 por defecto
				this.showBanner(appConfig.getFirstBannerNetwork(), appConfig.getFirstBannerPlacementId());

			} catch (Exception e) {
				Log.e("SETTINGS_ACTIVITY", "ERROR SHOWING BANNER: " + e.getMessage());
				e.printStackTrace();
			}
		}	
	} // Fin de onCreate
	
} // Fin de class SettingsActivity
