package me.welretor.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.model.Lead;
import me.welretor.model.LeadUser;
import me.welretor.model.User;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.util.PermissionsManager;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.offline.LeadContentProviderAction;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.repacked.RandomStringUtils;
import org.apache.commons.lang3.repacked.StringUtils;

@SuppressLint("Registered")
public class LeadScannerActivity extends Activity implements ZBarScannerView.ResultHandler, PermissionsManager.PermissionGrantedCallback {
	/**
	 * Permission results carrying this code are handled in onRequestPermissionsResult; any other
	 * code is passed to the superclass.
	 */
	public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	private Context mContext;
	/**
	 * Scan type values stored on the lead: 1 when ZBar reports a QR code, 2 for every other
	 * format.
	 */
	private static final int QRCODE = 1;
	private static final int BARCODE = 2;
	/**
	 * Filled by ButterKnife.bind in onCreate and null before it runs.
	 */
	@BindView(R.id.lead_scanner_view)
	ZBarScannerView mScannerView;
	@BindView(R.id.explore_leads_button)
	ColoredButton mExploreLeadsButton;

	/**
	 * Ignores requestCode. Registering the handler before startCamera ensures that the first
	 * decoded frame reaches handleResult.
	 */
	@Override
	public void takeAction(int requestCode) {

		mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
		mScannerView.startCamera();          // Start camera
	}

	/**
	 * Does nothing, so the camera stays off when the permission request is cancelled.
	 */
	@Override
	public void takeCancelAction(int requestCode) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity itself, used below for strings, colours and intents.
		mContext = this;
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.qr_scanner);
		// Runs after setContentView so that the bound ids exist in the window.
		ButterKnife.bind(this);
		// Opens the lead list on top of the scanner without finishing it.
		mExploreLeadsButton.setData(getResources().getString(R.string.explore_leads), UIUtils.getPrimaryColor(mContext), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent leadListIntent = new Intent(mContext, LeadListFragmentActivity.class);
				mContext.startActivity(leadListIntent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is started once the permission is granted.
		requestCameraPermission();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The camera is released on every pause; onResume asks for permission again and restarts
		// it.
		mScannerView.stopCamera();           // Stop camera on pause
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.takeAction(REQUEST_CODE_ASK_PERMISSIONS);
				}
				else {
					// On denial the camera is never started, and only the snackbar is shown.
					UIUtils.showSnackBar(mContext.getResources().getString(R.string.scan_permission_denied), this);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}

	@Override
	public void handleResult(Result result) {
		String content = result.getContents();
		BarcodeFormat type = result.getBarcodeFormat();
		try {
			// Blank content is only logged; no lead is created and no screen is opened.
			if (StringUtils.isBlank(content)) {
				DDLog.e("Scanned content is empty");
			}
			else {
				// The format id decides the scan type inside createLeadObject.
				Lead lead = createLeadObject(content, type.getId());
				saveLeadinDb(lead);
					if (StringUtils.isNotBlank(lead.getTempId()))
					{
						startActivity(LeadDetailsFragmentActivity.createIntent(mContext, lead.getTempId(), 1));
					}
					else {
						Toast.makeText(mContext,mContext.getString(R.string.lead_is_invalid),Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (Exception e) {
			Toast.makeText(this, "Scanned Failed! Data not recognized", Toast.LENGTH_SHORT).show();
			DDLog.e("Offline", e.getMessage(), e);
			finish();
		}
	}

	private void requestCameraPermission() {
		// Maps each permission to the label shown for it; only the camera permission is asked for
		// here.
		Map<String, String> permissionMessageMap = new HashMap<>();
		permissionMessageMap.put(Manifest.permission.CAMERA, mContext.getString(R.string.camera));
		PermissionsManager.askMultiplePermissions(permissionMessageMap, null, REQUEST_CODE_ASK_PERMISSIONS, this,
			this, mContext.getString(R.string.scan_permission_denied));
	}

	/**
	 * The Yes button's listener is empty, so it only closes the dialog; No finishes the activity.
	 */
	private void showUnHandledQRDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.unknown_qr_code);
		alert.setMessage(getString(R.string.we_re_not_sure_how_to_handle_this_qr_code_try_again_));
		alert.setPositiveButton(R.string.qrcode_yes, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.setNegativeButton(R.string.qrcode_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				LeadScannerActivity.this.finish();
			}
		});
		alert.show();
	}

	/**
	 * Builds the Lead in memory only; the caller stores it.
	 */
	private Lead createLeadObject(String result, int type) {
		Lead lead = new Lead();
		lead.setScannedData(result);
		LeadUser leadUser = new LeadUser();
		// Compares ZBar's numeric format id: QR codes get 1, and everything else, such as EAN or
		// Code 128, gets 2.
		if(type == BarcodeFormat.QRCODE.getId())
		{
			lead.setScanType(QRCODE);
		}
		else
		{
			lead.setScanType(BARCODE);
		}
		String badgeScanExpression = null;
		String badgeScanParseGroups = null;
		if (result.startsWith("dd://")) {
			leadUser.setIdentifier(StringUtils.substringAfter(result, "dd://"));
		} else {
			badgeScanExpression = CloudConfigFileManager.getSetting(this, CloudConfigSetting.BADGE_SCAN_PARSE_EXPRESSION);
			badgeScanParseGroups = CloudConfigFileManager.getSetting(this, CloudConfigSetting.BADGE_SCAN_PARSE_GROUPS);
		}
		// Both settings must be non-empty; otherwise only the scanned data, scan type and metadata
		// are kept.
		if (!StringUtils.isEmpty(badgeScanParseGroups) && !StringUtils.isEmpty(badgeScanExpression)) {
			// 34 = CASE_INSENSITIVE | DOTALL
			Pattern pattern = Pattern.compile(badgeScanExpression, 34);
			Matcher matcher = pattern.matcher(result);

			// find takes the first match anywhere in the text, not necessarily the whole string.
			if (matcher.find()) {
				// The name at position i in the comma list fills capture group i+1, and names
				// beyond the group count are ignored. For example, expression "(\d+)\|(.*)" with
				// groups "id,title" on "42|Manager" sets id 42 and title Manager. Names are
				// compared ignoring case but are not trimmed, so " title" matches nothing. Unknown
				// names are skipped.
				int count = matcher.groupCount();
				String[] splitArr = badgeScanParseGroups.split(",");
				for (int theCount = 0; theCount < splitArr.length; theCount++) {
					if (count > (theCount)) {
						if ("id".equalsIgnoreCase(splitArr[theCount])) {
							leadUser.setIdentifier(matcher.group(theCount + 1));
						} else if ("firstname".equalsIgnoreCase(splitArr[theCount])) {
							leadUser.setFirstName(matcher.group(theCount + 1));
						} else if ("lastname".equalsIgnoreCase(splitArr[theCount])) {
							leadUser.setLastName(matcher.group(theCount + 1));
						} else if ("email".equalsIgnoreCase(splitArr[theCount])) {
							leadUser.setEmailAddress(matcher.group(theCount + 1));
						} else if ("title".equalsIgnoreCase(splitArr[theCount])) {
							leadUser.setTitle(matcher.group(theCount + 1));
						} else if ("company".equalsIgnoreCase(splitArr[theCount])) {
							leadUser.setCompany(matcher.group(theCount + 1));
						}
					}
				}
			}
		}
		// created is built from the same millisecond value, so both timestamps are equal.
		lead.setTryNextStamp(System.currentTimeMillis());
		lead.setSynced(false);
		lead.setLeadUser(leadUser);
		lead.setSource(1);
		// A random 15-character alphanumeric id identifies the lead locally; handleResult opens
		// the details screen with it.
		lead.setTempId(RandomStringUtils.randomAlphanumeric(15));
		lead.setCreated(new Date(lead.getTryNextStamp()));
		// The capturer carries only the signed-in user's id taken from StateManager.
		User capturer = new User();
		capturer.setId(StateManager.getUserId(this));
		lead.setUser(capturer);
		return lead;
	}

	private void saveLeadinDb(Lead miniature) {
		// Saving is delegated to LeadContentProviderAction, constructed with this activity as its
		// context.
		new LeadContentProviderAction(this).execute(miniature);
	}
}
