/*
 * Runs a multi-step wizard in a ViewPager whose pages come from a model supplied by a subclass,
 * followed by one extra review page. The model's page list drives the adapter, the step strip and
 * the next and previous buttons. Whenever the pages change, or the data of a required page
 * changes, the number of reachable items is recomputed, so the user cannot move past the first
 * required page that is still incomplete. Pressing next on the review page calls the subclass's
 * finishWizard. A bus subscriber closes the activity with RESULT_OK once a successful
 * PrijavaPoslovnogProstoraResponseEvent arrives.
 */
package co.torrafen.fiskal.wizard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEvent;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventHr;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventSi;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.wizard.model.AbstractWizardModel;
import co.torrafen.fiskal.wizard.model.ModelCallbacks;
import co.torrafen.fiskal.wizard.model.Page;
import co.torrafen.fiskal.wizard.ui.PageFragmentCallbacks;
import co.torrafen.fiskal.wizard.ui.ReviewFragment;
import co.torrafen.fiskal.wizard.ui.StepPagerStrip;

import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Subclasses supply the model, the title and the finish action. The activity serves as the model
 * listener and as the callback target for the page and review fragments.
 */
public abstract class WizardBaseActivity extends BazniActivity implements
		ModelCallbacks, PageFragmentCallbacks, ReviewFragment.Callbacks {
	private ViewPager pager;
	private MyPagerAdapter pagerAdapter;

	/**
	 * True after jumpToPage. While it is set, next returns straight to the review page instead of
	 * advancing one step. It is cleared when the user changes page in any other way.
	 */
	private boolean reviewMode;
	/**
	 * Set just before jumpToPage moves the pager, so the page-change listener keeps reviewMode for
	 * that one selection.
	 */
	private boolean programmaticScroll;

	protected AbstractWizardModel wizardModel;

	private Button nextButton;
	private Button prevButton;

	private List<Page> pages;

	private StepPagerStrip stepStrip;

	/**
	 * Kept so onDestroy can unregister the same subscriber instance that onCreate registered.
	 */
	private Object eventListener;

	protected ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set. This one enables the action
		// bar's indeterminate progress, which is shown while a registration runs.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		((FiskalApplicationBase) getApplication()).setCurrentActivity(this);

		// The model is created before super.onCreate, so getModel already returns it if fragments
		// restored during that call ask for it.
		wizardModel = createModel();
		super.onCreate(savedInstanceState);
		// On recreation, the page data that onSaveInstanceState stored under "model" is loaded
		// back before listeners and pages are wired up.
		if (savedInstanceState != null)
			wizardModel.load(savedInstanceState.getBundle("model"));

		wizardModel.registerListener(this);
		setContentView(R.layout.activity_mainw);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getWizardTitle());

		setSupportProgressBarIndeterminateVisibility(false);

		// Subclasses use this session when registering.
		mDaoSession = ((FiskalApplicationBase) getApplication()).getDaoSession();

		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		stepStrip = (StepPagerStrip) findViewById(R.id.strip);
		stepStrip
				.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
					@Override
					public void onPageSelected(int position) {
						// The strip can report a step beyond the reachable count. Clamping to the
						// last adapter item stops a locked step from being opened. For example,
						// with getCount() of 3, tapping step 5 selects position 2.
						position = Math.min(pagerAdapter.getCount() - 1,
								position);
						if (pager.getCurrentItem() != position) {
							pager.setCurrentItem(position);
						}
					}
				});

		nextButton = (Button) findViewById(R.id.next_button);
		prevButton = (Button) findViewById(R.id.prev_button);

		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				stepStrip.setCurrentPage(i);

				// A selection caused by jumpToPage only consumes the flag and keeps review mode.
				// Any other selection (swipe, buttons or strip) leaves review mode and refreshes
				// the buttons.
				if (programmaticScroll)
					programmaticScroll = false;
				else {
					reviewMode = false;
					updateButtons();
				}
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position pages.size() is the review page, and next there finishes the wizard. An
				// exception from finishWizard is shown to the user instead of escaping the click
				// handler.
				if (pager.getCurrentItem() == pages.size()) {
					try {
						finishWizard();
					} catch (Exception e) {
						Common.showError(WizardBaseActivity.this, e);
					}
				} else if (reviewMode)
					pager.setCurrentItem(pagerAdapter.getCount() - 1);
				else
					pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
		});

		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The button is invisible on position 0, because updateButtons hides it there.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			}
		});

		// This must run after the pager, strip and buttons exist, because refreshPages touches all
		// of them.
		refreshPages();

		// On success it takes the message id from the Hr or Si response header, or leaves "?" for
		// other event types. It then shows the id in a toast, logs it and finishes with RESULT_OK.
		// On failure it shows the event's exception.
		eventListener = new Object() {
			@Subscribe
			public void onPrijavaPoslovnogProstoraEvent(
					PrijavaPoslovnogProstoraResponseEvent event) {
				setSupportProgressBarIndeterminateVisibility(false);
				if (event.isSuccess()) {
					String idPoruke = "?";
					if (event instanceof PrijavaPoslovnogProstoraResponseEventHr) {
						PrijavaPoslovnogProstoraResponseEventHr hrEvent = (PrijavaPoslovnogProstoraResponseEventHr) event;
						idPoruke = hrEvent.getOdgovor().zaglavlje.idPoruke;
					} else if (event instanceof PrijavaPoslovnogProstoraResponseEventSi) {
						PrijavaPoslovnogProstoraResponseEventSi siEvent = (PrijavaPoslovnogProstoraResponseEventSi) event;
						idPoruke = siEvent.getResponse().Header.MessageID;
					}

					Toast.makeText(
							WizardBaseActivity.this,
							getString(R.string.SettingsActivity_pp_prijavljen_toast)
									+ " " + idPoruke, Toast.LENGTH_LONG)
							.show();
					Log.i("FiskalPhone",
							"Uspješno prijavljen poslovni prostor, idPoruke="
									+ idPoruke);
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					Common.showError(WizardBaseActivity.this, event.getException());
				}
			}
		};

		FiskalApplicationBase.getBus().register(eventListener);

		// Subclasses show this dialog while registration is in progress.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading_pricekajte));
	}

	@Override
	protected void onPause() {
		super.onPause();

		// A dialog that is still showing is dismissed when the activity leaves the foreground.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both listeners added in onCreate.
		wizardModel.unregisterListener(this);
		FiskalApplicationBase.getBus().unregister(eventListener);
	}

	/**
	 * Each page that implements FiskalConfigSaver writes its own values into the shared
	 * FiskalPreferences, in page order. Other pages are skipped, and the first exception stops the
	 * loop.
	 */
	protected void saveConfig() throws Exception {
		final FiskalPreferences prefs = FiskalPreferences.getInstance(this);
		for (final Page page : pages) {
			if (page instanceof FiskalConfigSaver) {
				((FiskalConfigSaver) page).saveConfig(prefs);
			}
		}
	}

	abstract void finishWizard() throws Exception;

	abstract String getWizardTitle();

	abstract AbstractWizardModel createModel();

	@Override
	public void refreshPages() {
		pages = wizardModel.getPages();
		updatePageLimit();
		stepStrip.setPageCount(pages.size() + 1);
		pagerAdapter.notifyDataSetChanged();
		updateButtons();
	}

	/**
	 * On the review page, next becomes the styled finish button. Elsewhere it reads as review or
	 * forward, uses the theme's medium text appearance, and is disabled on the page at the limit.
	 * Previous is hidden on the first page.
	 */
	private void updateButtons() {
		int position = pager.getCurrentItem();
		if (position == pages.size()) {
			nextButton.setText(FiskalApplicationBase
					.getResourceString(R.string.WizardMainActivity_button_gotovo));
			nextButton.setBackgroundResource(R.drawable.finish_background);
			nextButton.setTextAppearance(this, R.style.TextAppearanceFinish);
		} else {
			nextButton
					.setText(reviewMode ? FiskalApplicationBase
							.getResourceString(R.string.WizardMainActivity_button_pregledaj)
							: FiskalApplicationBase
									.getResourceString(R.string.WizardMainActivity_button_naprijed));
			nextButton
					.setBackgroundResource(R.drawable.selectable_item_background);
			TypedValue v = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, v,
					true);
			nextButton.setTextAppearance(this, v.resourceId);
			// Example: if page 2 is the first incomplete required page, pageLimit is 2, and next
			// stays disabled on position 2 until that page is completed.
			nextButton.setEnabled(position != pagerAdapter.getPageLimit());
		}

		prevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same key in onCreate.
		outState.putBundle("model", wizardModel.save());
	}

	@Override
	public AbstractWizardModel getModel() {
		return wizardModel;
	}

	@Override
	public void jumpToPage(String page) {
		// The search runs backwards, so the highest index with a matching key wins. An unknown key
		// leaves the pager and both flags unchanged.
		for (int i = pages.size() - 1; i >= 0; i--) {
			if (pages.get(i).getKey().equals(page)) {
				programmaticScroll = true;
				reviewMode = true;
				pager.setCurrentItem(i);
				updateButtons();
				break;
			}
		}
	}

	@Override
	public void onPageDataChanged(Page page) {
		boolean updated = false;
		// Only required pages can move the limit, so changes to optional pages never rebuild the
		// pager.
		if (page.isRequired()) {
			updated |= updatePageLimit();
		}

		if (updated) {
			// Focus is captured before the adapter rebuilds fragments, and the same view is asked
			// to take it back afterwards.
			View focus = getCurrentFocus();
			pagerAdapter.notifyDataSetChanged();
			updateButtons();
			if (focus != null)
				focus.requestFocus();
		}
	}

	@Override
	public Page findPage(String key) {
		return wizardModel.findPage(key);
	}

	/**
	 * The limit is the index of the first required, incomplete page, or pages.size()+1 when there
	 * is none. Example: with 4 pages where page 1 is required and empty, the limit is 1 and
	 * getCount is 2. The method returns whether the stored value changed.
	 */
	private boolean updatePageLimit() {
		boolean updated;
		int limit;
		limit = pages.size() + 1;
		for (int i = 0; i < pages.size(); i++) {
			Page p = pages.get(i);
			if (p.isRequired() && !p.isCompleted()) {
				limit = i;
				break;
			}
		}

		updated = pagerAdapter.getPageLimit() != limit;
		pagerAdapter.setPageLimit(limit);
		return updated;
	}

	public interface onPageDataChangedListener {

	}

	/**
	 * Positions 0 to pages.size()-1 hold the model pages, and position pages.size() holds a
	 * ReviewFragment.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		private Fragment primaryFragment;
		private int pageLimit;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return (i >= pages.size()) ? new ReviewFragment()
					: pages.get(i).createFragment();
		}

		@Override
		public int getItemPosition(Object object) {
			// Only the currently shown fragment keeps its position. All others report
			// POSITION_NONE, so notifyDataSetChanged recreates them from the current page list.
			return object == primaryFragment ? POSITION_UNCHANGED
					: POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			// Remembered for getItemPosition.
			primaryFragment = (Fragment) object;
		}

		@Override
		public int getCount() {
			// Items up to and including the limit page are reachable, capped at the model pages
			// plus review. For example, 3 pages with limit 4 give min(5,4)=4 items, and limit 1
			// gives 2. The count is 0 before pages are first read.
			return pages == null ? 0 : Math
					.min(pageLimit + 1, pages.size() + 1);
		}

		public void setPageLimit(int limit) {
			this.pageLimit = limit < 0 ? Integer.MAX_VALUE : limit;
		}

		public int getPageLimit() {
			return pageLimit;
		}
	}
}
