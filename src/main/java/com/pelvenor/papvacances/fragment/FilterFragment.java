/*
 * Search-filter screen that edits travel dates, party size, a maximum budget and checklists of
 * options, then hands the result to MainActivity. Values arrive in the argument Bundle under the
 * string keys declared below. setValuesUI loads them into fields and views, and the pickers and
 * dialogs write changes back into the same fields. On validation they leave as Intent extras under
 * the same keys. The capacity and options dialogs reach this instance through
 * MainActivity.getFilterFragment rather than holding a reference, so it must be the fragment that
 * getter returns while they are open.
 */
package com.pelvenor.papvacances.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.activity.MainActivity;
import com.pelvenor.papvacances.utils.SeekBarHint;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Fragment of the "filters" page. Contains all the filters necessary for searching. Should be
 * launched using "newInstance", to initialize values with the arguments passed.
 */
public class FilterFragment extends Fragment implements View.OnClickListener,
                                                        SeekBar.OnSeekBarChangeListener,
                                                        DatePickerDialog.OnDateSetListener,
                                                        DialogInterface.OnMultiChoiceClickListener{

    public static final String FRAGMENT_TAG = "Filter fragment";
    public static final String KEY_BUNDLE = "key bundle";

    /**
     * Keys shared by the incoming argument Bundle and the outgoing Intent, so a result passed back
     * into newInstance restores the same screen.
     */
    public static final String DEPARTURE_DATE = "departure_date";
    public static final String ARRIVAL_DATE = "arrival_date";
    public static final String NUMBER_OF_PERSONS = "number_of_persons";
    public static final String MAX_BUDGET = "max_budget";
    public static final String TYPE_OF_STAY = "type_of_stay";
    public static final String COMFORTS = "comforts";
    public static final String ACTIVITIES = "activities";
    public static final String PROMOTIONS = "promotions";
    /** Date picker argument flag: when set, no minimum date is applied. */
    public static final String FROM_MAIN_ACTIVITY = "from_main";

    /**
     * Tag under which the checklist dialog is shown in the activity's fragment manager.
     */
    private static final String OPTIONS_FRAGMENT_TAG = "options_fragment";
    public static final String DATE_PICKER_TAG = "date_picker";

    /**
     * Puts the given filter mappings into a fresh Bundle and sets it as arguments; onCreateView
     * reads them back, so the fragment needs arguments set this way before its view is created.
     */
    public static FilterFragment newInstance(Bundle filters) {
        FilterFragment f = new FilterFragment();
        Bundle bundle = new Bundle();
        bundle.putAll(filters);
        f.setArguments(bundle);
        return f;
    }

    private SeekBarHint seekBar;
    private View mRootView;

    /**
     * Tells onDateSet which field the next picked date fills: true for arrival, false for
     * departure.
     */
    private boolean isExpectedDateArrival;
    private Calendar arrivalDate, departureDate;

    /**
     * One flag per entry of the matching string-array resource, indexed by the entry's position in
     * that array.
     */
    private boolean[] specialPromosSelectedOptions, comfortsSelectedOptions, typeOfStaySelectedOptions;
    private boolean[] activitiesSelectedOptions;
    /**
     * Null means no party-size filter; setNumberOfPersons turns zero or negatives into null.
     */
    private Integer capacityNumber;
    private Integer maxBudget;

    private TextView departureDateTextView, arrivalDateTextView;

    private enum OptionsState {
        TYPE_OF_STAY, COMFORTS,ACTIVITIES,SPECIAL_PROMOS;
    }

    /**
     * Selects which flag array the multi-choice callback writes into; it is set just before a
     * checklist dialog is shown.
     */
    private OptionsState currentOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order below matters: the text views must be looked up before resetUI formats dates
        // into them, and resetUI assigns the seekBar field that setValuesUI then uses.
        mRootView = inflater.inflate(R.layout.activity_filters, container, false);

        setUIElementsFileds();
        resetUI();
        setValuesUI(getArguments() );

        mRootView.findViewById(R.id.imageCancel).setOnClickListener(this);
        mRootView.findViewById(R.id.imageValidate).setOnClickListener(this);
        mRootView.findViewById(R.id.button_apply_bottom).setOnClickListener(this);
        mRootView.findViewById(R.id.resetFiltersTextView).setOnClickListener(this);
        mRootView.findViewById(R.id.on_arrival_clicked).setOnClickListener(this);
        mRootView.findViewById(R.id.on_departure_clicked).setOnClickListener(this);
        mRootView.findViewById(R.id.on_number_of_person).setOnClickListener(this);
        mRootView.findViewById(R.id.on_type_of_stay_clicked).setOnClickListener(this);
        mRootView.findViewById(R.id.on_special_options_clicked).setOnClickListener(this);

        return mRootView;
    }

	/**
	 * Reports the screen path to MainActivity's analytics each time the fragment becomes visible.
	 */
	@Override
	public void onResume() {
		((MainActivity)getActivity()).analyticsTrackAnnoncementPath("liste/filtres");
		super.onResume();
	}

    private void setUIElementsFileds() {
        arrivalDateTextView = (TextView)mRootView.findViewById(R.id.arrivalDateTextView);
        departureDateTextView = (TextView)mRootView.findViewById(R.id.departureDateTextView);
    }

    /**
     * Clears every filter back to "no constraint": no dates, all flags false, no party size, and
     * the budget bar at its maximum, which onProgressChanged reads as no budget limit. The flag
     * arrays are sized from their string arrays so checklist indexes always fit.
     */
    private void resetUI() {
        departureDate = arrivalDate = null;
        updateDatesViews();
        typeOfStaySelectedOptions = new boolean[getResources().getStringArray(R.array.type_of_stay_options).length];
        comfortsSelectedOptions = new boolean[getResources().getStringArray(R.array.comforts_options).length];
        activitiesSelectedOptions = new boolean[getResources().getStringArray(R.array.activities_options).length];
        specialPromosSelectedOptions = new boolean[getResources().getStringArray(R.array.special_promos_options).length];
        setNumberOfPersons(null);
        seekBar = (SeekBarHint)mRootView.findViewById(R.id.seekBar);
        seekBar.setProgress(seekBar.getMax());
        seekBar.setOnSeekBarChangeListener(this);
        TextView reset = (TextView)mRootView.findViewById(R.id.resetFiltersTextView);
        reset.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Formats each date as day/month/two-digit year, zero-padding day and month; 5 March 2025
     * gives "05/03/25" because 2025 % 2000 is 25. A null date shows an empty field.
     */
    private void updateDatesViews() {
        if (arrivalDate == null) {
            arrivalDateTextView.setText("");
        }
        else {
            int year = arrivalDate.get(Calendar.YEAR);
            int month = arrivalDate.get(Calendar.MONTH) + 1;
            int date = arrivalDate.get(Calendar.DATE);
            String pad_date = date < 10 ? "0" : "";
            String pad_month = month < 10 ? "0" : "";

            arrivalDateTextView.setText(String.format(pad_date+ "%d/" + pad_month+ "%d/%d", date, month, year % 2000));
        }
        if (departureDate == null) {
            departureDateTextView.setText("");
        }
        else {
            int year2 = departureDate.get(Calendar.YEAR);
            int month2 = departureDate.get(Calendar.MONTH) + 1;
            int date2 = departureDate.get(Calendar.DATE);
            String pad_date = date2 < 10 ? "0" : "";
            String pad_month = month2 < 10 ? "0" : "";
            departureDateTextView.setText(String.format(pad_date + "%d/" + pad_month + "%d/%d", date2, month2, year2 % 2000));
        }
    }

    private void setNumberOfPersons(Integer number) {
        capacityNumber = (number == null || number <= 0) ? null : number;
        ((TextView)mRootView.findViewById(R.id.capacityNumber)).setText((capacityNumber != null) ? "" + capacityNumber : "");
    }

    /**
     * Each value missing from the Bundle falls back to its empty state. A missing flag array
     * becomes all false, sized from its resource.
     */
    private void setValuesUI(Bundle values) {
        departureDate = (Calendar)values.getSerializable(DEPARTURE_DATE);
        arrivalDate = (Calendar)values.getSerializable(ARRIVAL_DATE);
        updateDatesViews();

        capacityNumber = (Integer)values.getSerializable(NUMBER_OF_PERSONS);
        setNumberOfPersons(capacityNumber);

        typeOfStaySelectedOptions = values.getBooleanArray(TYPE_OF_STAY);
        if (typeOfStaySelectedOptions == null) typeOfStaySelectedOptions =
            new boolean[getResources().getStringArray(R.array.type_of_stay_options).length];

        comfortsSelectedOptions = values.getBooleanArray(COMFORTS);
        if (comfortsSelectedOptions == null) comfortsSelectedOptions =
            new boolean[getResources().getStringArray(R.array.comforts_options).length];

        activitiesSelectedOptions = values.getBooleanArray(ACTIVITIES);
        if (activitiesSelectedOptions == null) activitiesSelectedOptions =
            new boolean[getResources().getStringArray(R.array.activities_options).length];

        specialPromosSelectedOptions = values.getBooleanArray(PROMOTIONS);
        if (specialPromosSelectedOptions == null) specialPromosSelectedOptions =
            new boolean[getResources().getStringArray(R.array.special_promos_options).length];

        maxBudget = (Integer)values.getSerializable(MAX_BUDGET);
        // Null and -1 both mean no budget limit, so the bar is parked at its maximum; otherwise
        // the stored budget is used directly as the progress value.
        if (maxBudget == null || maxBudget == -1) seekBar.setProgress(seekBar.getMax());
        else seekBar.setProgress(maxBudget);

        TextView budgetView = (TextView)mRootView.findViewById(R.id.choosedBudgetView);
        budgetView.setText(maxBudget == null ? "" : maxBudget.toString());

    }

    /**
     * Packs the current fields into Intent extras under the same keys used for loading. Dates and
     * party size may be null, and the arrays are the live field arrays. It hands them to
     * MainActivity, then leaves the screen through back navigation.
     */
    public void onValidateClicked(View origin) {

        Intent intent = new Intent();
        intent.putExtra(DEPARTURE_DATE, departureDate);
        intent.putExtra(ARRIVAL_DATE, arrivalDate);
        intent.putExtra(NUMBER_OF_PERSONS, capacityNumber);
        intent.putExtra(TYPE_OF_STAY, typeOfStaySelectedOptions);
        intent.putExtra(COMFORTS, comfortsSelectedOptions);
        intent.putExtra(ACTIVITIES, activitiesSelectedOptions);
        intent.putExtra(PROMOTIONS, specialPromosSelectedOptions);
        intent.putExtra(MAX_BUDGET, maxBudget);

        ((MainActivity)getActivity()).handleFilters(intent);

        getActivity().onBackPressed();
    }

    /**
     * Leaves without passing any filters on and only asks MainActivity to check whether another
     * page should load.
     */
    public void onCancelClicked(View origin) {
		((MainActivity)getActivity()).checkForLoadingNextPage();
        getActivity().onBackPressed();
    }

    public void onResetFiltersClicked(View origin) {
        resetUI();
    }

    /**
     * The arrival picker's minimum date is now, so past days cannot be chosen on platforms that
     * support a minimum date.
     */
    public void onArrivalClicked(View origin) {
        isExpectedDateArrival = true;
        DialogFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable(DatePickerFragment.KEY_MIN_DATE, Calendar.getInstance());
        newFragment.setArguments(args);
        newFragment.show(getActivity().getSupportFragmentManager(), DATE_PICKER_TAG);
    }


    /**
     * The departure picker starts at and is bounded by the arrival date when one is set, otherwise
     * by now.
     */
    public void onDepartureClicked(View origin) {
        isExpectedDateArrival = false;
        DialogFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable(DatePickerFragment.KEY_MIN_DATE, (arrivalDate == null) ? Calendar.getInstance() : arrivalDate);
        newFragment.setArguments(args);
        newFragment.show(getActivity().getSupportFragmentManager(), DATE_PICKER_TAG);
    }


    public void onNumberOfPersonsClicked(View origin) {
        (new CapacityPickerFragment()).show(getActivity().getSupportFragmentManager(), "TAG");
    }

    /**
     * Dialog with a number wheel from 0 to 1000 that does not wrap. It opens on the current party
     * size when there is one. On OK it pushes the value into the filter fragment, where 0 clears
     * the filter.
     */
    public static class CapacityPickerFragment extends DialogFragment {
        private NumberPicker picker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.number_of_persons);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The filter fragment is looked up again here because the dialog may outlive
                    // the lookup made when it was built.
                    int value = picker.getValue();
                    MainActivity main = (MainActivity)getActivity();
                    FilterFragment filter = main.getFilterFragment();
                    if (filter != null) filter.setNumberOfPersons(value);
                    dismiss();
                }
            });

            View root = getActivity().getLayoutInflater().inflate(R.layout.number_of_persons_dialog, null);
            picker = (NumberPicker)root.findViewById(R.id.numberPicker);
            picker.setMinValue(0);
            picker.setMaxValue(1000);

            FilterFragment filter = ((MainActivity)getActivity()).getFilterFragment();
            Integer capacity = filter.capacityNumber;
            if (capacity != null ) picker.setValue(capacity);

            picker.setWrapSelectorWheel(false);

            builder.setView(root);
            return builder.create();
        }
    }

    /**
     * Date dialog that opens on the KEY_MIN_DATE calendar, or on today when none is given. On API
     * 11 and later that date also becomes the minimum unless FROM_MAIN_ACTIVITY is set in the
     * arguments; this fragment never sets it. The date callback goes to MainActivity, not to this
     * fragment.
     */
    public static class DatePickerFragment extends DialogFragment {
        public static final String KEY_MIN_DATE = "min_date";
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = (Calendar)getArguments().getSerializable(KEY_MIN_DATE);
            if (c == null) c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            MainActivity mainActivity = (MainActivity)getActivity();
            DatePickerDialog ret = new DatePickerDialog(getActivity(), mainActivity, year, month, day);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !getArguments().getBoolean(FROM_MAIN_ACTIVITY)) ret.getDatePicker().setMinDate(c.getTimeInMillis());
            return ret;
        }
    }

    public void onTypeOfStayClicked(View origin) {
        currentOptions = OptionsState.TYPE_OF_STAY;
        showOptionsDialog(R.string.type_of_stay, R.array.type_of_stay_options, typeOfStaySelectedOptions);
    }

    public void onSpecialOptionsClicked(View origin) {
        currentOptions = OptionsState.SPECIAL_PROMOS;
        showOptionsDialog(R.string.special_options, R.array.special_promos_options, specialPromosSelectedOptions);
    }

    /**
     * Passes the title, the entries resource and the current flags as arguments, so the dialog can
     * rebuild itself from its Bundle.
     */
    private void showOptionsDialog(int titleId, int arrayId, boolean[] defaultValues) {
        DialogFragment newFragment = new OptionsDialogFragment();
        Bundle args = new Bundle();
        args.putInt(OptionsDialogFragment.KEY_STRINGS_ARRAY_INT, arrayId);
        args.putInt(OptionsDialogFragment.KEY_TITLE_INT, titleId);
        args.putBooleanArray(OptionsDialogFragment.KEY_INITIAL_STATE, defaultValues);
        newFragment.setArguments(args);
        newFragment.show(getActivity().getSupportFragmentManager(),
                                                                    OPTIONS_FRAGMENT_TAG);
    }

    /**
     * Multi-choice list whose ticks are reported to the filter fragment's onClick(DialogInterface,
     * int, boolean). The OK button only dismisses, so ticks take effect as they are made and there
     * is no cancel path.
     */
    public static class OptionsDialogFragment extends DialogFragment {
        static final String KEY_STRINGS_ARRAY_INT = "strings_array_int";
        static final String KEY_TITLE_INT = "title_int";
        static final String KEY_INITIAL_STATE = "initial_state";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            Bundle data = getArguments();

            builder.setTitle(data.getInt(KEY_TITLE_INT, android.R.string.untitled));

            builder.setMultiChoiceItems(data.getInt(KEY_STRINGS_ARRAY_INT), data.getBooleanArray(KEY_INITIAL_STATE), ((MainActivity)getActivity()).getFilterFragment());

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
            return builder.create();
        }
    }

    @Override
    public void onClick(View view) {
        // Routes each clickable view to its handler; the bottom apply button and the validate
        // image do the same thing.
        switch(view.getId()) {
            case R.id.on_arrival_clicked:
                onArrivalClicked(view);
                break;
            case R.id.on_departure_clicked:
                onDepartureClicked(view);
                break;
            case R.id.on_number_of_person:
                onNumberOfPersonsClicked(view);
                break;
            case R.id.on_type_of_stay_clicked:
                onTypeOfStayClicked(view);
                break;
            case R.id.on_special_options_clicked:
                onSpecialOptionsClicked(view);
                break;
            case R.id.resetFiltersTextView:
                onResetFiltersClicked(view);
                break;
            case R.id.button_apply_bottom:
                onValidateClicked(view);
                break;

            case R.id.imageValidate:
                onValidateClicked(view);
                break;

            case R.id.imageCancel:
                onCancelClicked(view);
                break;


        }
    }

    /**
     * Reads the field seekBar rather than the callback argument, so it also fires for programmatic
     * setProgress calls. A bar at its maximum means no limit: with a maximum of 100, progress 100
     * gives a null budget and an empty label, while progress 40 gives 40.
     */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        maxBudget = (seekBar.getProgress() == seekBar.getMax()) ? null : seekBar.getProgress();
        TextView budgetView = (TextView)mRootView.findViewById(R.id.choosedBudgetView);
        budgetView.setText(maxBudget == null ? "" : maxBudget.toString());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Both calendars carry the current time of day, and chosen is created after now. Picking today
     * therefore compares as later than now and is accepted, while any earlier day is rejected with
     * a message and no field changes.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar now = Calendar.getInstance();
        Calendar chosen = Calendar.getInstance();
        chosen.set(year, month, dayOfMonth);
        AlertDialog.Builder builder;
        if (now.compareTo(chosen) > 0) {
            builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.filter_date_passed))
                    .setPositiveButton(R.string.ok, null);
            (builder.create()).show();
            return;
        }
        // A new arrival that falls after the existing departure clears the departure instead of
        // rejecting the arrival.
        if (isExpectedDateArrival) {
            arrivalDate = Calendar.getInstance();
            arrivalDate.set(year, month, dayOfMonth);
            if (departureDate != null && arrivalDate.compareTo(departureDate) > 0) {
                departureDate = null;
            }
        }
        else {
            // A departure before the arrival is refused with a message. The same day passes,
            // because the new calendar is created later than the stored arrival.
            if (arrivalDate != null && chosen.compareTo(arrivalDate) < 0){
                builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.filter_arrival_date_before_departure))
                        .setPositiveButton(R.string.ok, null);
                builder.create().show();
                return;
            }
            departureDate = Calendar.getInstance();
            departureDate.set(year, month, dayOfMonth);
        }
        updateDatesViews();
    }

    /**
     * which is the position of the tapped entry in the shown string array, used as the index into
     * the flag array chosen by currentOptions.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        switch(currentOptions) {
            case TYPE_OF_STAY:
                typeOfStaySelectedOptions[which] = isChecked;
                break;

            case COMFORTS:
                comfortsSelectedOptions[which] = isChecked;
                break;

            case ACTIVITIES:
                activitiesSelectedOptions[which] = isChecked;
                break;

            case SPECIAL_PROMOS:
                specialPromosSelectedOptions[which] = isChecked;
                break;

        }
    }
}
