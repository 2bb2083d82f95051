/*
 * Builds a Monday-first month grid of "yyyy-MM-dd" strings for a GridView and draws each cell as
 * past, promotional, reserved or plain. The constructor moves the given calendar to day 1 and
 * calls refreshDays, which fills the shared dayString list with whole weeks, from the previous
 * month's tail to the next month's head; getView then reads that list. setItems supplies the
 * booking periods and the two price labels and triggers a redraw. setSelected, called from getView
 * or by callers, marks one cell pressed and shows that day's night and week prices.
 */
package com.pelvenor.papvacances.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvenor.papvacances.R;
import com.pelvenor.papvacances.gson.Calendar;
import com.pelvenor.papvacances.gson.Plage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * The shown month; it is the caller's object, not a copy, and the constructor moves it to day
	 * 1.
	 */
	private java.util.Calendar month;
	public GregorianCalendar pmonth; // calendar instance for previous month
	// running date used to fill the calendar grid
	public GregorianCalendar pmonthmaxset;
	/**
	 * Cloned before the move to day 1, so it keeps the caller's day; its formatted value becomes
	 * curentDateString.
	 */
	private GregorianCalendar selectedDate;
	/**
	 * Number of previous-month cells in the first row, 0 when the month starts on Monday.
	 */
	private int firstDay;
	private int maxWeeknumber;
	private int maxP;
	private int calMaxP;
	private int mnthlength;

	private String curentDateString;
	private DateFormat df;

	/**
	 * Static, so every instance shares one list and each new adapter replaces it; getCount,
	 * getItem and getView all read it.
	 */
	public static List<String> dayString;
	private String selectedGridDate;
	/**
	 * Cell whose background is currently pressed; setSelected and refreshDays release it before
	 * another is marked.
	 */
	private View previousView;

	// Calendar businesses options
	private Calendar calendar;
	private TextView priceNight;
	private TextView priceWeek;
	private String euroSymbol;
	private String noPriceSymbol;

	public CalendarAdapter(Context c, GregorianCalendar monthCalendar) {
		dayString = new ArrayList<String>();
		Locale.setDefault(Locale.US);
		month = monthCalendar;
		selectedDate = (GregorianCalendar) monthCalendar.clone();
		mContext = c;
		month.set(GregorianCalendar.DAY_OF_MONTH, 1);

		df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		curentDateString = df.format(selectedDate.getTime());

		euroSymbol = c.getResources().getString(R.string.euro);
		noPriceSymbol = c.getResources().getString(R.string.no_price);

		refreshDays(null);
	}

	public int getCount() {
		return dayString.size();
	}

	public Object getItem(int position) {
		return dayString.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// create a new view for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) { // if it's not recycled, initialize some
									// attributes
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.calendar_item, parent, false);
		}

		TextView dayView = (TextView) convertView.findViewById(R.id.date);
		// Entries are "yyyy-MM-dd", so the third part is the day, and "05" becomes "5". Cells
		// before firstDay hold the previous month's tail, whose days are above 1, and cells past
		// index 28 with a day below 7 belong to the next month; both kinds are made non-clickable.
		String[] separatedDate = dayString.get(position).split("-");
		String dateTxt = separatedDate[2].replaceFirst("^0*", ""); // day of month
																	// without leading zeros
		// days of the previous and next month are not clickable
		if ((Integer.parseInt(dateTxt) > 1) && (position < firstDay)) {
			dayView.setClickable(false);
			dayView.setFocusable(false);
		} else if ((Integer.parseInt(dateTxt) < 7) && (position > 28)) {
			dayView.setClickable(false);
			dayView.setFocusable(false);
		}

		View bg = convertView.findViewById(R.id.calendar_item_bg);
		// Reset first because convertView may be recycled from a cell that had another background.
		bg.setBackgroundResource(R.drawable.calendar_item_background);

		// A date chosen through refreshDays wins over the current date, which is then not marked
		// even when it is drawn later. Both branches also refresh the price labels through
		// setSelected.
		if ((selectedGridDate != null) && (dayString.get(position).equals(selectedGridDate))) {
			setSelected(convertView, position);
			previousView = convertView;
		} else if (selectedGridDate == null && dayString.get(position).equals(curentDateString)) {
			setSelected(convertView, position);
			previousView = convertView;
		}
		dayView.setText(dateTxt);
		dayView.setTextColor(mContext.getResources().getColor(R.color.calendar_resedved));

		dayView.setTypeface(null, Typeface.NORMAL);

		// Get the date
		Date date = null;
		try {
			// Parses back to midnight in the default time zone; on failure date stays null and the
			// cell skips both the past check and the periods.
			date = df.parse(dayString.get(position));
		} catch (ParseException e) {
		}

		// set the date of today at midnight
		GregorianCalendar minCalendar = (GregorianCalendar) GregorianCalendar.getInstance(Locale.FRANCE);
		// Comparing against today's midnight keeps today itself from counting as past.
		minCalendar.setTime(new Date());
		minCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		minCalendar.set(GregorianCalendar.MINUTE, 0);
		minCalendar.set(GregorianCalendar.SECOND, 0);
		minCalendar.set(GregorianCalendar.MILLISECOND, 0);
		Date minDate = minCalendar.getTime();

		// Past days are drawn as reserved, and the booking periods are not consulted for them.
		if ((date != null) && (date.compareTo(minDate) < 0)) {
			bg.setBackgroundResource(R.drawable.calendar_item_reserved_bg);
			dayView.setTextColor(mContext.getResources().getColor(R.color.calendar_resedved_red));
		} else {

			if ((calendar != null) && (calendar.getPlages() != null)) {
				// The first period whose inclusive range contains the day decides the look; a
				// period that is neither promo nor reserved still ends the search and leaves the
				// default look.
				for (int i = 0; i < calendar.getPlages().length; i++) {
					Plage plage = calendar.getPlages()[i];

					String date_debut = plage.getDate_debut();
					String date_fin = plage.getDate_fin();

					Date dateDebut;
					Date dateFin;

					try {
						dateDebut = df.parse(date_debut);
						dateFin = df.parse(date_fin);
						if ((date != null) && (date.compareTo(dateDebut) >= 0) && (date.compareTo(dateFin) <= 0)) {
							if (plage.isPromo()) {
								bg.setBackgroundResource(R.drawable.calendar_item_promo_bg);
								dayView.setTypeface(null, Typeface.BOLD);
							} else if (plage.isReserve()) {
								bg.setBackgroundResource(R.drawable.calendar_item_reserved_bg);
								dayView.setTextColor(mContext.getResources().getColor(R.color.calendar_resedved_red));
							}

							break;
						}
					} catch (ParseException e) {
						// A period with an unparsable date is skipped and the next one is tried.
						e.printStackTrace();
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * Moves the pressed state from the previously marked cell to this one, then fills the labels
	 * from the first period containing the day at pos. A promo price wins when above zero and a
	 * zero price shows noPriceSymbol: nuitee 80, no night promo, semaine 500 and semaine_promo 450
	 * give 80 and 450 with the euro symbol, the week in the promotion color.
	 */
	public View setSelected(View view, int pos) {
		if (previousView != null) {
			previousView.findViewById(R.id.calendar_item_bg).setPressed(false);
		}
		previousView = view;
		view.findViewById(R.id.calendar_item_bg).setPressed(true);

		// The labels are assigned in setItems together with the calendar, so they stay untouched
		// until setItems has run.
		if (calendar != null && calendar.getPlages() != null) {

			for (int i = 0; i < calendar.getPlages().length; i++) {

				Plage plage = calendar.getPlages()[i];

				String date_debut = plage.getDate_debut();
				String date_fin = plage.getDate_fin();

				int colorPricePromotion = mContext.getResources().getColor(R.color.calendar_price_promotion);
				int colorPrice = mContext.getResources().getColor(R.color.calendar_price);
				Date dateDebut;
				Date dateFin;

				try {
					dateDebut = df.parse(date_debut);
					dateFin = df.parse(date_fin);

					// A position outside the grid skips the match and falls through to the
					// no-price reset.
					if (pos < dayString.size()) {
						Date date = df.parse(dayString.get(pos));
						if ((date.compareTo(dateDebut) >= 0) && (date.compareTo(dateFin) <= 0)) {
							int nuitee = 0;
							if (plage.getNuitee_promo() > 0) {
								priceNight.setTextColor(colorPricePromotion);
								nuitee = plage.getNuitee_promo();
							} else {
								priceNight.setTextColor(colorPrice);
								nuitee = plage.getNuitee();
							}
							priceNight.setText(nuitee == 0 ? noPriceSymbol : nuitee + euroSymbol);

							int semaine = plage.getSemaine();
							if (plage.getSemaine_promo() > 0) {
								priceWeek.setTextColor(colorPricePromotion);
								semaine = plage.getSemaine_promo();
							} else {
								priceWeek.setTextColor(colorPrice);
							}
							priceWeek.setText(semaine == 0 ? noPriceSymbol : semaine + euroSymbol);

							return view;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Set default price if there is no price
				priceNight.setText(noPriceSymbol);
				priceNight.setTextColor(colorPrice);

				priceWeek.setText(noPriceSymbol);
				priceWeek.setTextColor(colorPrice);
			}
		}

		return view;
	}

	/**
	 * Rebuilds the grid for month and stores item, a "yyyy-MM-dd" string or null, as the date
	 * getView marks; null makes getView mark today instead. It also sets the process-wide default
	 * locale to France, while df stays fixed to US formatting.
	 */
	public void refreshDays(String item) {
		selectedGridDate = item;
		if (previousView != null) {
			previousView.findViewById(R.id.calendar_item_bg).setPressed(false);
		}
		// clear items
		dayString.clear();
		Locale.setDefault(Locale.FRANCE);
		pmonth = (GregorianCalendar) month.clone();
		// month start day. ie; sun, mon, etc
		firstDay = month.get(GregorianCalendar.DAY_OF_WEEK);
		// shift so that the week starts on Monday
		firstDay = (firstDay + 5) % 7;
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the shift above gives 0 for
		// Monday and 6 for Sunday. The week maximum read here is replaced by totalWeeks below.
		maxWeeknumber = month.getActualMaximum(GregorianCalendar.WEEK_OF_MONTH);
		// The number of this month's days in the first row.
		int beforeFirstDay = 7 - firstDay;

		// finding number of weeks in current month.
		int calend = month.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

		// A 31-day month starting on Monday gives (31 - 7) / 7 = 3 full weeks with 3 left over, so
		// 5 rows and 35 cells.
		int weeks = (calend - beforeFirstDay) / 7;
		int leftover = (calend - beforeFirstDay) % 7;
		// One more row for the first row; a 30-day month starting on Sunday gives firstDay 6,
		// beforeFirstDay 1, (30 - 1) / 7 = 4 with 1 left over, so 6 rows and 42 cells.
		int totalWeeks = weeks + 1;
		if (leftover > 0) {
			totalWeeks++;
		}

		maxWeeknumber = totalWeeks;
		mnthlength = maxWeeknumber * 7;
		maxP = getMaxP(); // previous month maximum day 31,30....

		calMaxP = maxP - firstDay;// calendar offday starting 24,25 ...

		// With a 31-day previous month and firstDay 3 the grid starts on day 29; with firstDay 0
		// the day is set to 32, which the lenient calendar rolls over to the 1st of the shown
		// month.
		pmonthmaxset = (GregorianCalendar) pmonth.clone();
		// setting the start date as previous month's required date.
		pmonthmaxset.set(GregorianCalendar.DAY_OF_MONTH, calMaxP + 1);

		// filling calendar gridview.
		for (int n = 0; n < mnthlength; n++) {
			String itemvalue = df.format(pmonthmaxset.getTime());
			// Adding by DATE crosses month and year ends, so the grid runs on into the next month.
			pmonthmaxset.add(GregorianCalendar.DATE, 1);
			dayString.add(itemvalue);
		}
	}

	/**
	 * Moves pmonth to the 1st of the previous month, wrapping January to December of the prior
	 * year, and returns that month's length. pmonth is a clone of month on day 1, so stepping the
	 * month back never lands on a day the shorter month lacks.
	 */
	private int getMaxP() {
		if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
			pmonth.set((month.get(GregorianCalendar.YEAR) - 1), month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			pmonth.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) - 1);
		}
		return pmonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
	}

	/**
	 * Stores the periods and the two price labels, then asks the grid to redraw so getView
	 * recolors each cell and, through the marked cell, refreshes the prices.
	 */
	public void setItems(Calendar calendar, TextView priceNight, TextView priceWeek) {
		this.calendar = calendar;
		this.priceNight = priceNight;
		this.priceWeek = priceWeek;

		notifyDataSetChanged();
	}
}
