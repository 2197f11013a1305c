/*
 * Runs a multi-step wizard for creating a plan, showing one fragment per step in a single content
 * frame while the activity holds the plan being edited. The launching intent may give a starting
 * step and a serialized plan. Without a step, the wizard starts at step zero, first fetching plan
 * types from the server when none are stored in preferences. Step fragments move the wizard
 * through ChangeSectionListener, which records the step, optionally swaps the plan and replaces
 * the visible fragment. Back and cancel actions push an analytics event named after the current
 * step.
 */
package com.melnedor.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.melnedor.client.app.ClientApplication;
import com.melnedor.client.fragments.addplan.StepFiveFragment;
import com.melnedor.client.fragments.addplan.StepFourFragment;
import com.melnedor.client.fragments.addplan.StepOneFragment;
import com.melnedor.client.fragments.addplan.StepOneFragmentPreloadedPlans;
import com.melnedor.client.fragments.addplan.StepPreviewFragment;
import com.melnedor.client.fragments.addplan.StepThreeFragment;
import com.melnedor.client.fragments.addplan.StepTwoFragment;
import com.melnedor.client.fragments.addplan.StepZeroFragment;
import com.melnedor.client.managers.AsyncHandler;
import com.melnedor.client.managers.AsyncRequestManager;
import com.melnedor.client.managers.PlansManager;
import com.melnedor.client.managers.PreferencesManager;
import com.melnedor.client.model.Plan;
import com.melnedor.client.model.PlanType;
import com.melnedor.liblib.utils.LogD;

import java.util.List;

public class AddPlanActivity extends FragmentActivity implements ChangeSectionListener {
	public static final String PLAN_OBJECT = "AddPlanActivity:plan";
	public static final String PLACE_PLAN = "AddPlanActivity:place";
	public static final String EXTRA_STEP = "AddPlanActivity:section";
	public static final int STEP_ZERO = 0;
	public static final int STEP_ONE = 1;
	public static final int STEP_TWO = 2;
	public static final int STEP_THREE = 3;
	public static final int STEP_FOUR = 4;
	public static final int STEP_FIVE = 5;
	public static final int STEP_PREVIEW = 6;
	public static final int TITLE_MAX_SIZE = 35;
	public static final int DESCRIPTION_MAX_SIZE = 250;
	/**
	 * Variant of step one with preloaded plans; its id sits outside the 0 to 6 run, and it reports
	 * the same analytics actions as STEP_ONE.
	 */
	public static final int STEP_ONE_PRELOAD_PLAN = 9;
	/**
	 * Valor por defecto de la sección actual es el paso 0
	 */
	private int mCurrentSection;
	private FragmentManager mFragmentManager;
	private BaseFragmentPlan mCurrentFragment;
	private String placeName;
	/**
	 * Starting step read from the intent, or -1 when the extra is absent.
	 */
	private int step;
	/**
	 * Starts as an empty plan so a fresh wizard has one before any step hands back an edited plan.
	 */
	private Plan plan = new Plan();
	
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_PRICE = "price";
	public static final String FIELD_DESCRIPTION = "description";
	public static final String FIELD_SCHEDULE = "schedule";
	public static final String FIELD_DATES = "dates";
	public static final String FIELD_STOCK = "stock";
	public static final String FIELD_PLAN_TYPE = "planType";
	public static final String FIELD_DISCOUNT_PERCENTAGE = "discountPercentage";
	public static final String FIELD_DISCOUNT_PRICE = "discountPrice";
	public static final String FIELD_OVER_EIGHTEEN = "overEighteen";
	public static final String FIELD_ONLY_FANS = "onlyFans";
	public static final String FIELD_MEDIA = "media";
	public static final String FIELD_CATEGORY = "category";
	public static final String FIELD_URL_PROMO_TEXT = "urlPromoText";
	public static final String FIELD_URL_PROMO = "urlPromo";
	public static final String FIELD_REDEEM = "isRedeemable";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		getActionBar().setTitle(R.string.add_plan_title);
		getActionBar().setIcon(R.drawable.ic_menu_my_plans);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mFragmentManager = getSupportFragmentManager();
		// The launching intent must carry extras, because getExtras() returns null otherwise and
		// this line throws.
		placeName = getIntent().getExtras().getString(PLACE_PLAN);
		// -1 marks that no step was given, which selects the fresh-wizard branch below.
		step = getIntent().getExtras().getInt(EXTRA_STEP, -1);
		
		// With an empty cache this fetch only fills it and never navigates; on the fresh-wizard
		// branch below, a second fetch that does navigate is also started.
		if (PreferencesManager.getPlanTypes(this).size() == 0) {
			this.getPlanTypes(false);
		}
		if (step != -1) {
			// Resuming at a step expects the plan under PLAN_OBJECT; a missing one leaves plan
			// null, which getPlan covers by handing out a new Plan.
			this.plan = (Plan) getIntent().getExtras().getSerializable(
					PLAN_OBJECT);
			updateSectionFromIntent(step);
		} else {
			// Step zero needs plan types, so with an empty cache nothing is shown until the fetch
			// succeeds; a failed fetch leaves the frame empty.
			if (PreferencesManager.getPlanTypes(this).size() == 0){
				this.getPlanTypes(true);
			}
			else{
				updateSectionFromIntent(STEP_ZERO);
			}
			
		}

	}

	public void updateSectionFromIntent(int sectionId) {

		// Must be stored before changeVisibleSection, which switches on mCurrentSection; the plan
		// check that follows reassigns the field to itself.
		mCurrentSection = sectionId;
		if (plan != null) {
			updatePlan(plan);
		}

		changeVisibleSection();
	}

	public Plan getPlan() {
		// A new Plan is returned on every call while the field is null and is not stored, so
		// changes made to it are not kept here.
		if (plan == null) {
			return new Plan();
		}
		return plan;
	}

	public void updatePlan(Plan plan) {
		this.plan = plan;
	}

	/**
	 * Obtiene los tipos de plan
	 */
	private void getPlanTypes(final boolean goToNewPlan) {
		// The result is cached in preferences even when it is null; goToNewPlan decides whether
		// success also shows step zero, and failure only logs.
		PlansManager.getPlanTypes(this, new AsyncRequestManager(new AsyncHandler() {
			@Override
			public void onSuccess(Object result) {
				// The handler receives an Object, which is cast unchecked to a list of plan types.
				final List<PlanType> planTypes = (List<PlanType>) result;
				PreferencesManager.setPlanTypes(AddPlanActivity.this, planTypes);
				if (planTypes!=null) {
					LogD.d("X-NET","AddPlanActivity::getPlanTypes :: onSuccess - Plan types elementos"+ planTypes.size());
				} else {
					LogD.d("X-NET", "AddPlanActivity::getPlanTypes :: onSuccess - Plan types es null");
				}
				
				LogD.d("X-NET", "AddPlanActivity::getPlanTypes :: onSuccess");
				// A screen destroyed by a rotation shows nothing: the new one fetches for itself.
				if(goToNewPlan && !mFragmentManager.isDestroyed())
					updateSectionFromIntent(STEP_ZERO);
					
				
			}

			@Override
			public void onFailure(int statusCode, String errorMessage) {
				LogD.d("X-NET", "AddPlanActivity::getPlanTypes:: onFailure"+errorMessage);
			}
		}));
	}

	/**
	 * An unknown section id leaves the fragment on screen unchanged. Every step shown is pushed
	 * onto the back stack, so the stack grows by one per navigation. The plan types fetch may show
	 * STEP_ZERO after the screen was left, so the commit allows the saved state to be passed.
	 */
	private void changeVisibleSection() {
		// Resetting first is what lets an unknown id fall through to the null check and commit
		// nothing.
		mCurrentFragment = null;

		// Si el step no es correcto no continuar
		switch (mCurrentSection) {
		case STEP_ZERO:
			mCurrentFragment = StepZeroFragment.newInstance();
			break;
		case STEP_ONE:
			mCurrentFragment = StepOneFragment.newInstance();
			break;
		case STEP_ONE_PRELOAD_PLAN:
			mCurrentFragment = StepOneFragmentPreloadedPlans.newInstance();
			break;
		case STEP_TWO:
			mCurrentFragment = StepTwoFragment.newInstance();
			break;
		case STEP_THREE:
			mCurrentFragment = StepThreeFragment.newInstance();
			break;
		case STEP_FOUR:
			mCurrentFragment = StepFourFragment.newInstance();
			break;
		case STEP_FIVE:
			mCurrentFragment = StepFiveFragment.newInstance();
			break;
		case STEP_PREVIEW:
			// Only the preview gets the current plan in its arguments, under
			// MainActivity.PLAN_OBJECT rather than this class's key.
			Bundle b = new Bundle();
			b.putSerializable(MainActivity.PLAN_OBJECT, plan);

			StepPreviewFragment stepPreview = StepPreviewFragment
					.newInstance(b);
			stepPreview.setChangeSectionListener(AddPlanActivity.this);
			mCurrentFragment = stepPreview;

			break;

		default:
			break;
		}

		if (null != mCurrentFragment) {

			// Each shown fragment gets this activity as its listener so it can call
			// setChangeSection.
			mCurrentFragment.setChangeSectionListener(this);
			mFragmentManager.beginTransaction()
					.replace(R.id.main_content_frame, mCurrentFragment)
					.addToBackStack(null).commitAllowingStateLoss();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;
		switch (item.getItemId()) {
		// The up arrow ends the whole wizard at once, reporting the current step as cancelled,
		// without popping any fragments.
		case android.R.id.home:
			sendCanceledStats();
			finish();
			isHandled = true;
			break;

		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}

	@Override
	public void onBackPressed() {
		// Back does not call super: it reports the back event for the current step and then pops
		// one fragment itself.
		sendBackStats();
		checkIfFirstFragmentToFinishWhenBack();
	}

	private void checkIfFirstFragmentToFinishWhenBack() {
		// popBackStack only enqueues the pop, so the count read below is still the count before
		// it. With steps zero and one stacked (count 2), back pops to step zero and stays; back
		// again sees a count of 1 and finishes.
		mFragmentManager.popBackStack();

		if (mFragmentManager.getBackStackEntryCount() == 1) {
			sendCanceledStats();
			finish();
		}
	}

	@Override
	public void setChangeSection(int stepSelected) {
		updateSectionFromIntent(stepSelected);
	}

	@Override
	public void setChangeSection(int stepSelected, Plan plan) {
		// The plan is replaced before switching, so the next step and the preview receive the plan
		// the fragment passed.
		this.plan = plan;
		updateSectionFromIntent(stepSelected);
	}

	private void sendBackStats() {
		// Step zero and unknown ids send no back event; both variants of step one share one
		// action.
		String action = null;
		switch (mCurrentSection) {
		case STEP_ZERO:
			//No tiene previo
			break;
		case STEP_ONE:
		case STEP_ONE_PRELOAD_PLAN:
			action= "act_planImage_back";
			break;
		case STEP_TWO:
			action = "act_planGeneral_back";
			break;
		case STEP_THREE:
			action = "act_planFrequency_back";
			break;
		case STEP_FOUR:
			action = "act_planTarget_back";
			break;
		case STEP_FIVE:
			action = "act_planCategory_back";
			break;
		case STEP_PREVIEW:
			action = "act_planPreview_back";
			break;
		default:
			break;
		}

		if (action != null) {
			ClientApplication.getInstance().getAnalyticsManager()
					.pushEventValues("Plan", action);
		}
	}

	private void sendCanceledStats() {
		// Unlike the back event, a cancel is also reported from step zero.
		String action = null;
		switch (mCurrentSection) {
		case STEP_ZERO:			
			action = "act_planType_cancel";
			break;
		case STEP_ONE:
		case STEP_ONE_PRELOAD_PLAN:
			action = "act_planImage_cancel";
			break;
		case STEP_TWO:
			action = "act_planGeneral_cancel";
			break;
		case STEP_THREE:
			action = "act_planFrequency_cancel";
			break;
		case STEP_FOUR:
			action = "act_planTarget_cancel";
			break;
		case STEP_FIVE:
			action = "act_planCategory_cancel";
			break;
		case STEP_PREVIEW:
			action = "act_planPreview_cancel";
			break;
		default:
			break;
		}

		if (action != null) {
			ClientApplication.getInstance().getAnalyticsManager()
					.pushEventValues("Plan", action);
		}
	}


}
