/*
 * Robolectric tests for a merchant's plan as a salesman sees it from the shop page: an upgrade, an
 * instalment plan, a device plan with a new shipping address, and the one-page edit form. Every
 * path moves screen to screen with next, which waits for the launch and builds the started
 * activity from its intent. It then ends in sign, which ticks the agreement, signs and expects
 * RESULT_OK. The assertions read the test server's merchants, addresses and images tables, which
 * setUp and tearDown reset. photo stands in for the camera by writing a bitmap where the form
 * expects the picture, then feeds the camera and crop results back to the form.
 */
package com.example.salesman.merchant;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.TestSupport;
import com.example.salesman.MyShopActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.zw_camera_photo.FileUtil;
import com.view.zw_camera_photo.ImageCropActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A merchant's shop: its plan and the choice of a new one (unpaid until the merchant pays), and editing it. */
@RunWith(RobolectricTestRunner.class)
public class MealPlanTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetServer();
		TestSupport.loginSalesman(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.resetServer();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Idling the main looper runs the click's posted work before the caller looks for the next
	 * screen or toast.
	 */
	private static void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Unlike a bare getNextStartedActivity, this waits first, because most launches here
		// follow a server reply.
		TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The shop page of a merchant, as ShopparticularsActivity opens it. */
	private static MyShopActivity shop(String merchantId, String plan) {
		// The shop page takes merchantId inside a bundle under the "shop" extra.
		Bundle b = new Bundle();
		b.putString("merchantId", merchantId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyShopActivity.class).putExtra("shop", b);
		MyShopActivity shop = Robolectric.buildActivity(MyShopActivity.class, intent).setup().get();
		// Returns only once the plan label reads "套餐：" plus the expected plan, which shows the
		// shop's data has loaded.
		TestSupport.waitFor(() -> text(shop, R.id.tv_meal).equals("套餐：" + plan));
		return shop;
	}

	/** Taps the plan on the list's row and confirms it in the plan's dialog. */
	private static void choose(MerchantPromoteActivity plans, int rows, int row) {
		PullToRefreshListView list = plans.findViewById(R.id.list_promote);
		// The adapter holds one entry more than the plan rows, so row 1 is the first plan and the
		// wait for rows + 1 shows the list is in.
		TestSupport.waitFor(() -> list.getRefreshableView().getAdapter().getCount() == rows + 1);
		list.getRefreshableView().performItemClick(null, row, row);
		positive();
	}

	private static void sign(SignPromoteAgreeActivity agree) {
		agree.findViewById(R.id.check_agree).performClick();
		agree.findViewById(R.id.btn_sign).performClick();
		// Signing finishes the agreement screen once the server accepts it, and its result must be
		// RESULT_OK for the caller's flow to go on.
		TestSupport.waitFor(agree::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(agree).getResultCode());
	}

	/**
	 * Matches on the integer merchantId and returns null when no row has it.
	 */
	private static JSONObject merchant(int id) throws Exception {
		JSONArray rows = TestSupport.table("merchants");
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getInt("merchantId") == id)
				return rows.getJSONObject(i);
		return null;
	}

	/** 基础 (980) → 升级套餐 → 常规套餐 → the dearer plans → 高级, signed: the merchant's plan, unpaid. */
	@Test
	public void upgradeToARegularPlan() throws Exception {
		MyShopActivity shop = shop("2", "基础");
		shop.findViewById(R.id.btn_meal).performClick();
		MerMealDetailActivity detail = next(shop, MerMealDetailActivity.class);
		ListView items = detail.findViewById(R.id.list_meal);
		// Two plan items and the promote button's label both arrive from the server, so the wait
		// covers both.
		TestSupport.waitFor(() -> items.getAdapter().getCount() == 2 && text(detail, R.id.promote).equals("升级套餐"));
		assertEquals("套餐金额：￥980.0", text(detail, R.id.text_meal_title));
		detail.findViewById(R.id.promote).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		positive();
		MerchantPromoteActivity plans = next(detail, MerchantPromoteActivity.class);
		// Row 1 of the two regular plans; the row is expected to become feeId 2 afterwards.
		choose(plans, 2, 1);
		SignPromoteAgreeActivity agree = next(plans, SignPromoteAgreeActivity.class);
		sign(agree);
		JSONObject merchant = merchant(2);
		assertEquals(2, merchant.getInt("feeId"));
		// Signing changes the plan but leaves it unpaid: payState 0 and updatingState 1.
		assertEquals(0, merchant.getInt("payState"));
		assertEquals(1, merchant.getInt("updatingState"));
	}

	/** An instalment plan shows its periods first; a device plan needs a shipping address, here a new one. */
	@Test
	public void instalmentAndDevicePlans() throws Exception {
		// Opens the plan list directly for store 2 on fee 1, with the extras the list reads.
		Intent regular = new Intent(RuntimeEnvironment.getApplication(), MerchantPromoteActivity.class)
				.putExtra("corpStoreId", 2).putExtra("feeId", 1).putExtra("roleFlag", 1).putExtra("flag", 0);
		MerchantPromoteActivity plans = Robolectric.buildActivity(MerchantPromoteActivity.class, regular).setup().get();
		// Row 2 is the instalment plan, which goes first to its periods screen instead of straight
		// to signing.
		choose(plans, 2, 2);
		MerchantMealDetailActivity periods = next(plans, MerchantMealDetailActivity.class);
		TestSupport.waitFor(() -> text(periods, R.id.text_meal).equals("分期期数：12"));
		assertEquals("每期还款金额：￥270.0", text(periods, R.id.text_date_money));
		periods.findViewById(R.id.promote).performClick();
		sign(next(periods, SignPromoteAgreeActivity.class));
		assertEquals(12, merchant(2).getInt("periods"));
		// The total is the periods times the instalment: 12 × 270.0 = 3240.0.
		assertEquals(3240.0, merchant(2).getDouble("totalMoney"), 0);

		// Merchant 3 is on a device plan, so its detail shows the hardware list and its plan list
		// has a single row.
		MyShopActivity shop = shop("3", "收银设备");
		shop.findViewById(R.id.btn_meal).performClick();
		MerMealDetailActivity detail = next(shop, MerMealDetailActivity.class);
		ListView hardware = detail.findViewById(R.id.list);
		TestSupport.waitFor(() -> hardware.getAdapter().getCount() == 2);
		detail.findViewById(R.id.promote).performClick();
		MerchantPromoteActivity devices = next(detail, MerchantPromoteActivity.class);
		choose(devices, 1, 1);
		// A device plan goes through the shipping address list before signing; the new-address
		// entry opens the form for another.
		ShippingAddressActivity addresses = next(devices, ShippingAddressActivity.class);
		addresses.findViewById(R.id.new_address_layout).performClick();
		NewAddressActivity address = next(addresses, NewAddressActivity.class);
		((EditText) address.findViewById(R.id.edit_name)).setText("王五");
		((EditText) address.findViewById(R.id.edit_tel)).setText("13700000333");
		((EditText) address.findViewById(R.id.edit_address)).setText("杭州市西湖区龙井路3号");
		// Adding the address goes straight on to signing.
		address.findViewById(R.id.btn_add).performClick();
		sign(next(address, SignPromoteAgreeActivity.class));
		assertEquals(1, merchant(3).getInt("updatingState"));
		// The address just added is expected to be the last row of the table.
		JSONArray saved = TestSupport.table("addresses");
		assertEquals("13700000003", saved.getJSONObject(saved.length() - 1).getString("phone"));
		assertEquals("王五", saved.getJSONObject(saved.length() - 1).getString("name"));
	}

	/** One photo for the form: the source popup's camera, the picture taken, cropped and uploaded. */
	private static void photo(AddMerchantActivity form, int id) throws Exception {
		// The count before the upload, so that the wait at the end can look for exactly one new
		// image.
		int uploaded = TestSupport.table("images").length();
		form.findViewById(id).performClick();
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(form).getNextStartedActivity();
		// The camera is an external app, so the test checks only that an image-capture intent was
		// sent.
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// The picture is written to FileUtil.PUBLIC_CACHE before the result is delivered, because
		// the form reads that file when the camera reports RESULT_OK with no data.
		try (FileOutputStream out = new FileOutputStream(FileUtil.PUBLIC_CACHE)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		ImageCropActivity crop = next(form, ImageCropActivity.class);
		crop.findViewById(R.id.crop_ok).performClick();
		// The crop's result goes back with its own launch intent, and that starts the upload.
		shadowOf(form).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), null);
		TestSupport.waitFor(() -> {
			try {
				return TestSupport.table("images").length() == uploaded + 1;
			} catch (Exception e) {
				// Any error reading the table ends the test as an assertion failure instead of
				// being swallowed by the wait.
				throw new AssertionError(e);
			}
		});
	}

	/** 编辑店铺 opens the one-page form: its fee comes from the region, photos are cropped and uploaded, it saves. */
	@Test
	public void editFormSavesTheMerchant() throws Exception {
		MyShopActivity shop = shop("2", "基础");
		shop.findViewById(R.id.btn_edit).performClick();
		AddMerchantActivity form = next(shop, AddMerchantActivity.class);
		assertEquals("西溪面馆", text(form, R.id.edit_name));
		// The fee is looked up from the region after the form opens, so the test waits for "2.0"
		// rather than checking it at once.
		TestSupport.waitFor(() -> text(form, R.id.edit_money).equals("2.0"));

		// Camera permission is granted first, so the source popup's camera item starts the camera
		// intent.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		for (int id : new int[] { R.id.iv_pass, R.id.iv_IDA, R.id.iv_IDB, R.id.image_shop })
			photo(form, id);
		JSONArray images = TestSupport.table("images");
		// image_shop is uploaded last, so the last image row is expected to carry type 6.
		assertEquals(6, images.getJSONObject(images.length() - 1).getInt("type"));

		((EditText) form.findViewById(R.id.et_shphone)).setText("13700000002");
		// An owner's phone fills in the owner's name, and the SMS is sent only after that.
		TestSupport.waitFor(() -> text(form, R.id.edt_name).equals("店主2"));
		form.findViewById(R.id.btn_validate).performClick();
		TestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) form.findViewById(R.id.edt_validate)).setText(TestSupport.lastSms("13700000002"));
		form.findViewById(R.id.tv_shop_num).performClick();
		// On the pay-code dialog this form takes button_01 rather than the scanning path.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_01).performClick();
		form.findViewById(R.id.tv_shop_type).performClick();
		MerchantMealActivity meals = next(form, MerchantMealActivity.class);
		PullToRefreshListView list = meals.findViewById(R.id.list_promote);
		TestSupport.waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 4);
		// Position 2 is the second plan, expected to read "高级套餐" once the result comes back.
		list.getRefreshableView().performItemClick(null, 2, 2);
		shadowOf(form).receiveResult(meals.getIntent(), shadowOf(meals).getResultCode(), shadowOf(meals).getResultIntent());
		assertEquals("高级套餐", text(form, R.id.tv_shop_type));
		form.findViewById(R.id.tv_state).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_confirm).performClick();

		form.findViewById(R.id.button1).performClick();
		positive();
		// Saving finishes the form after the server replies; the row then has the new plan, the
		// category chosen on the wheels, settledState 3 and the salesman's charge.
		TestSupport.waitFor(form::isFinishing);
		JSONObject saved = merchant(2);
		assertEquals(2, saved.getInt("feeId"));
		assertEquals(1, saved.getInt("storeSort"));
		assertEquals(3, saved.getInt("settledState"));
		assertEquals(20.0, saved.getDouble("salesCharge"), 1e-6);
		assertEquals("杭州市西湖区文三路101号", saved.getString("address"));
	}
}
