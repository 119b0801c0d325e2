/*
 * Binds a flattened list of form items to a RecyclerView, one view holder class per field type,
 * and writes user edits back into each item through setValue. Which rows exist is worked out again
 * on every count, type and bind query by filterItems: it keeps only items whose size matches
 * selectedPosition and which report themselves visible against the full list. onCreateViewHolder
 * picks a holder subclass from the item's type. Each holder looks up and styles its views once in
 * its own init, then fills them from the item and installs listeners in bind. Select holders call
 * notifyDataSetChanged after a choice so the filter runs again, while picker holders open dialogs
 * and store results in a fixed string format that can differ from the one displayed.
 */
package io.aida.plato.util.form

import android.app.TimePickerDialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.suke.widget.SwitchButton
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus

import io.aida.plato.OrganisationLevel
import io.aida.plato.activities.workforce.FormItemHolder
import io.aida.plato.base.BaseViewHolder
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.components.dialogpinners.MultiSpinner
import io.aida.plato.components.dialogpinners.SingleSpinner
import io.aida.plato.components.slider.DiscreteSlider
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.UserAuthService
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.DateTimePickerDialog
import io.aida.plato.util.DateUtil
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.Refreshable
import io.aida.plato.util.StringUtils
import io.aida.plato.functional.CollectionOps
import io.aida.plato.functional.Predicate
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.putLevel
import io.sentry.Sentry

import java.io.File
import java.util.Arrays
import java.util.Date
import java.util.regex.Pattern

/**
 * Adapter over one flat list of items; the context and level feed the styling and string helpers
 * and the pickers, and childFragmentManager hosts the date dialogs.
 */
class FormAdapter(private val context: Context, private val childFragmentManager: FragmentManager, formItems: FormItemList, private val level: OrganisationLevel) : RecyclerView.Adapter<FormAdapter.FormViewHolder>() {

    /**
     * The constructor argument is replaced by its flattened form here, and every later query reads
     * this flattened list.
     */
    private val formItems = formItems.flatten()

    private val inflater : LayoutInflater
    /**
     * Theme helper used by every holder's initViews for card, text and background styling and for
     * the primary and accent colors.
     */
    private val viewHelper : ThemeStyler
    /**
     * Localized string source for field hints and for the words shown in the numeric min and max
     * hint.
     */
    private val editHelper : LocalizedStrings
    /**
     * Only items whose size equals this value pass filterItems. The JVM setter name is changed
     * because Kotlin would otherwise generate setSelectedPosition(int) for this property, which
     * clashes with the explicit method of that name below. Assigning it does not notify the
     * RecyclerView, so callers must trigger a refresh themselves.
     */
    @set:JvmName("assignSelectedPosition") var selectedPosition: Int = 0

    /**
     * Both helpers are built from the same context and level, so colors and strings match the
     * organisation level.
     */
    init {
        this.inflater = LayoutInflater.from(context)
        this.viewHelper = ThemeStyler(context, level)
        this.editHelper = LocalizedStrings(context, level)

        ImageUtils.tint(context, R.drawable.faqs_more, viewHelper.primaryTextColor)
    }

    /**
     * The count is the size of a freshly filtered list, so it reflects changed item values or a
     * new selectedPosition as soon as the adapter is queried again, for example after
     * notifyDataSetChanged.
     */
    override fun getItemCount(): Int {
        return filterItems(formItems).size
    }

    /**
     * Position indexes into the filtered list, not into formItems; the returned type is matched
     * against FormItem.CONSTANTS in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return filterItems(formItems)[position].type
    }

    /**
     * Builds a new FormItemList on each call, keeping the original order. An item passes when its
     * size equals selectedPosition and isVisible accepts it given the whole flattened list, so one
     * item's visibility can depend on other items, including ones filtered out. Example: with
     * selectedPosition 1, a visible item of size 0 is still dropped. An empty input gives an empty
     * list and a count of zero.
     */
    private fun filterItems(items: FormItemList): FormItemList {
        val filtered = CollectionOps.filter(items, object: Predicate<FormItem>() {
            override fun test(item: FormItem): Boolean {
                return item.size == selectedPosition && item.isVisible(items)
            }
        })

        val filteredFormItems = FormItemList()
        filteredFormItems.addAll(filtered)

        return filteredFormItems
    }

    /**
     * Only assigns the field; nothing is notified, so the shown rows change only on the next
     * refresh.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /**
     * Alias of setSelectedPosition with the same assignment and no notify call.
     */
    fun setStartPosition(position: Int) = setSelectedPosition(position)

    /**
     * A second alias of setSelectedPosition, identical in effect.
     */
    fun setMode(position: Int) = setSelectedPosition(position)


    /**
     * Maps each type constant to a layout and holder. Some layouts are shared: the date layout
     * serves date, time and date-time fields, the single-select layout serves both select kinds,
     * and the photo layout serves photo and image fields. Any type without a branch falls back to
     * a free-text field, so a new type renders as editable text until a branch is added here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormViewHolder {

        if (viewType == FormItem.CONSTANTS.freeTextType) {
            val free_text_view = inflater.inflate(R.layout.user_free_text_field, parent, false)
            return FreeTextHolder(free_text_view)

        } else if (viewType == FormItem.CONSTANTS.dateType) {
            val date_view = inflater.inflate(R.layout.user_date_field, parent, false)
            return DateHolder(date_view)

        } else if (viewType == FormItem.CONSTANTS.timeType) {
            val date_view = inflater.inflate(R.layout.user_date_field, parent, false)
            return TimeHolder(date_view)

        } else if (viewType == FormItem.CONSTANTS.singleSelectType) {
            val single_select_view = inflater.inflate(R.layout.user_single_select_field, parent, false)
            return SingleSelectHolder(single_select_view)

        } else if (viewType == FormItem.CONSTANTS.multiSelectType) {
            val multi_select_view = inflater.inflate(R.layout.user_multi_select_field, parent, false)
            return MultiSelectHolder(multi_select_view)

        } else if (viewType == FormItem.CONSTANTS.rangeType) {
            val range_view = inflater.inflate(R.layout.user_range_field, parent, false)
            return RangeHolder(range_view)

        } else if (viewType == FormItem.CONSTANTS.numericType) {
            val numeric_view = inflater.inflate(R.layout.user_numeric_field, parent, false)
            return NumericHolder(numeric_view)

        } else if (viewType == FormItem.CONSTANTS.lookupSingleSelectType) {
            val lookup_single_select_view = inflater.inflate(R.layout.user_single_select_field, parent, false)
            return LookupSingleSelectHolder(lookup_single_select_view)

        } else if (viewType == FormItem.CONSTANTS.locationType) {
            val location_view = inflater.inflate(R.layout.user_location_field, parent, false)
            return LocationHolder(location_view)

        } else if (viewType == FormItem.CONSTANTS.photoType) {
            val photo_view = inflater.inflate(R.layout.user_photo_field, parent, false)
            return PhotoHolder(photo_view)

        } else if (viewType == FormItem.CONSTANTS.imageType) {
            val image_view = inflater.inflate(R.layout.user_photo_field, parent, false)
            return ImageHolder(image_view)

        } else if (viewType == FormItem.CONSTANTS.dateTimeType) {
            val date_time_view = inflater.inflate(R.layout.user_date_field, parent, false)
            return DateTimeHolder(date_time_view)

        } else if (viewType == FormItem.CONSTANTS.plainLabelType) {
            val label_view = inflater.inflate(R.layout.user_field_plain_label, parent, false)
            return PlainLabelHolder(label_view)

        } else if (viewType == FormItem.CONSTANTS.labelValueType) {
            val label_view = inflater.inflate(R.layout.user_field_plain_label_with_value, parent, false)
            return LabelValueHolder(label_view)

        } else if (viewType == FormItem.CONSTANTS.collectionType) {
            val collection_view = inflater.inflate(R.layout.user_field_collection, parent, false)
            return CollectionHolder(collection_view)

        } else if (viewType == FormItem.CONSTANTS.toggleType) {
            val toggle_view = inflater.inflate(R.layout.user_toggle_field, parent, false)
            return ToggleHolder(toggle_view)

        } else if (viewType == FormItem.CONSTANTS.dividerType) {
            val divider_view = inflater.inflate(R.layout.user_field_divider, parent, false)
            return DividerHolder(divider_view)

        } else {
            //default free text implementation
            val free_text_view = inflater.inflate(R.layout.user_free_text_field, parent, false)
            return FreeTextHolder(free_text_view)
        }
    }


    /**
     * Filters again rather than caching, so the item bound here is the one getItemViewType saw at
     * this position, as long as no value changed in between.
     */
    override fun onBindViewHolder(holder: FormAdapter.FormViewHolder, position: Int) {
        holder.bind(filterItems(formItems)[position])
    }


    /**
     * Base holder. Each subclass must assign label in its own init before calling initViews,
     * because initViews and bind dereference it with !!. The base init runs before the subclass
     * init, which is why initViews is not called from the base.
     */
    open inner class FormViewHolder constructor(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Assigned by every subclass except DividerHolder; stays null until then.
         */
        var label: TextView? = null


        init {
            // Marks the holder as not recyclable, so RecyclerView keeps it out of its reuse pool
            // and does not hand it to another position.
            this.setIsRecyclable(false)
        }

        /**
         * Applies card styling with the label in the first list and an empty second list;
         * subclasses call this first and then style their own views.
         */
        open fun initViews() {

            viewHelper.applyCardStyle(
                    itemView,
                    Arrays.asList(label!!),
                    ArrayList()
            )
        }


        /**
         * Shared binding: sets the label text, shows the star for required items and makes it
         * invisible otherwise, and dims read-only items to 70% opacity. The star lookup tolerates
         * layouts without an R.id.star view.
         */
        open fun bind(item: FormItem) {
            label!!.text = item.label

            val star = itemView.findViewById<View>(R.id.star)

            if (!item.isRequired) {
                if (star != null) star.visibility = View.INVISIBLE
            } else {
                if (star != null) star.visibility = View.VISIBLE
            }

            itemView.alpha = if (item.isReadOnly) 0.7f else 1.0f

        }
    }


    /**
     * Row that shows only the item label, passed in the second list of applyCardStyle rather than
     * the first.
     */
    inner class PlainLabelHolder constructor(itemView: View) : FormViewHolder(itemView) {

        private val star: TextView

        init {
            this@PlainLabelHolder.label = itemView.findViewById(R.id.label)
            this.star = itemView.findViewById(R.id.star)
            this.star.visibility = View.GONE

            initViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)
            label!!.text = item.label
        }

        override fun initViews() {
            super.initViews()

            viewHelper.applyCardStyle(
                    itemView,
                    ArrayList(),
                    Arrays.asList<TextView>(label!!)
            )
        }
    }


    /**
     * Read-only row showing the label and item.value; no listener writes anything back to the
     * item.
     */
    inner class LabelValueHolder constructor(itemView: View) : FormViewHolder(itemView) {
        private val value: TextView

        init {
            this@LabelValueHolder.label = itemView.findViewById(R.id.label)
            value = itemView.findViewById(R.id.value)

            initViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)
            label!!.text = item.label
            value.text = item.value
        }

        override fun initViews() {
            super.initViews()

            viewHelper.applyCardStyle(
                    itemView,
                    Arrays.asList(label!!, value),
                    ArrayList()
            )
        }
    }

    /**
     * Editable text row; typed changes reach the item through FreeTextWatcher.
     */
    inner class FreeTextHolder constructor(itemView: View) : FormViewHolder(itemView) {

        private val editText: EditText

        /**
         * Keeps the watcher from the previous bind so it can be detached before the text is
         * replaced.
         */
        private var textWatcher: TextWatcher? = null


        init {
            this@FreeTextHolder.label = itemView.findViewById(R.id.label)
            val strat = itemView.findViewById<View>(R.id.divider)
            this.editText = itemView.findViewById(R.id.label_edit)

            initViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            // Detach first so setText below does not send the bound value back through an old
            // watcher, then attach a watcher for the current item. Swapping the order would let
            // setText fire the new watcher, because TextView notifies its watchers on setText.
            editText.removeTextChangedListener(textWatcher)

            editText.setText(item.value)
            textWatcher = FreeTextWatcher(item)
            editText.addTextChangedListener(textWatcher)
        }

        override fun initViews() {
            super.initViews()

            // The cast only widens the EditText to TextView to fit the list type.
            viewHelper.applyTextBackgroundStyle(Arrays.asList(editText as TextView))
        }
    }


    /**
     * Date row: the item stores a year-month-day string while the view shows the slash format, and
     * edits go through DateTimePickerDialog.
     */
    inner class DateHolder constructor(itemView: View) : FormViewHolder(itemView) {

        private val dateField: TextView

        init {
            this@DateHolder.label = itemView.findViewById(R.id.label)
            val divider = itemView.findViewById<View>(R.id.divider)
            this.dateField = itemView.findViewById(R.id.label_edit)
            dateField.hint = editHelper.getString("job_form.labels.select_date")

            initViews()
        }

        override fun initViews() {
            super.initViews()

            viewHelper.applyTextBackgroundStyle(Arrays.asList(dateField))
        }

        /**
         * Exposes the date view outside the holder.
         */
        val dateFieldView: TextView
            get() = dateField

        override fun bind(item: FormItem) {
            super.bind(item)

            // parseDate returns null for an empty value, and formatSlashDate is called with that
            // result either way.
            val selectedDate = parseDate(item)
            dateField.text = DateUtil.formatSlashDate(selectedDate)

            // Replaces any listener from an earlier bind so a click acts on the current item.
            dateField.setOnClickListener(null)
            dateField.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // A new dialog is built on each click. min_date and max_date come from
                            // the item's config and are only put into the arguments when
                            // non-empty; otherwise that key is left out.
                            val dialog = DateTimePickerDialog()

                            val args = Bundle()

                            val minDate = JsonHelper.getString2(item.config, "min_date")
                            val maxDate = JsonHelper.getString2(item.config, "max_date")

                            if (StringUtils.isNotEmpty(minDate)) {
                                args.putString("min_date", minDate)
                            }
                            if (StringUtils.isNotEmpty(maxDate)) {
                                args.putString("max_date", maxDate)
                            }

                            // The stored value is parsed and sent to the dialog in slash format,
                            // the same format the callback returns.
                            if (StringUtils.isNotEmpty(item.value)) {
                                val selectedValue = parseDate(item)
                                args.putString("value", DateUtil.formatSlashDate(selectedValue))
                            }

                            //put additional args
                            args.putBoolean("show_time", false)
                            // putLevel adds the organisation level to the same Bundle; show_time
                            // is false here and true in DateTimeHolder.
                            putLevel(args, level)

                            dialog.arguments = args
                            // The item key is the fragment tag, and the callback is attached to
                            // this dialog instance after show.
                            dialog.show(childFragmentManager, item.key)

                            dialog.setCallback(
                                    object : ResultCallback<String> {
                                        override fun onSuccess(date: String) {
                                            // The slash-format result is parsed once, stored in
                                            // year-month-day form and shown again in slash form,
                                            // so the item value and the display differ in format.
                                            val parsed = DateUtil.parseSlashDate(date)
                                            //convert to ISODate
                                            val dateString = DateUtil.toYearMonthDay(parsed)
                                            item.setValue(dateString)
                                            dateField.text = DateUtil.formatSlashDate(parsed)
                                        }

                                        // Errors are ignored: the item value and the field text
                                        // stay as they were.
                                        override fun onError(errors: List<String>) {

                                        }
                                    }
                            )
                        }
                    }
            )
        }


        /**
         * Returns null for an empty value instead of calling DateUtil.parseDate.
         */
        private fun parseDate(item: FormItem): Date? {
            val value = item.value
            var date: Date? = null

            if (StringUtils.isNotEmpty(value)) {
                date = DateUtil.parseDate(value)
            }

            return date
        }
    }


    /**
     * Time row: the item stores a 24-hour string, the view shows a 12-hour string, and edits come
     * from a platform TimePickerDialog.
     */
    inner class TimeHolder constructor(itemView: View) : FormViewHolder(itemView) {

        val timeField: TextView

        init {
            this@TimeHolder.label = itemView.findViewById(R.id.label)
            val divider = itemView.findViewById<View>(R.id.divider)
            this.timeField = itemView.findViewById(R.id.label_edit)
            timeField.hint = editHelper.getString("job_form.labels.select_time")

            initViews()
        }

        override fun initViews() {
            super.initViews()

            viewHelper.applyTextBackgroundStyle(Arrays.asList(timeField))
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            // With an empty value the text is not set, so a fresh view shows the hint.
            if (StringUtils.isNotEmpty(item.value)) {
                val parsedDate = DateUtil.parseFrom24HrTime(item.value)
                timeField.text = DateUtil.formatTime12(parsedDate)
            }

            timeField.setOnClickListener(null)
            timeField.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {

                            // Starts from the current time. A stored value replaces it, and a
                            // parse failure is sent to Sentry and leaves the current time in
                            // place, so the dialog still opens.
                            var initialSelectedTime = Date()
                            try {
                                if (StringUtils.isNotEmpty(item.value)) {
                                    initialSelectedTime = DateUtil.parseFrom24HrTime(item.value)
                                }
                            } catch (e: Exception) {
                                Sentry.capture(e)
                            }

                            // Only hourOfDay and minute come from the picker; the other arguments
                            // of the deprecated Date constructor are constant, and that
                            // constructor reads the year as an offset from 1900. The final false
                            // asks TimePickerDialog for a 12-hour layout, and the initial hours
                            // and minutes come from the deprecated Date getters.
                            val dialog = TimePickerDialog(context, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                                val pickedTime = Date(2018, 10, 10, hourOfDay, minute)
                                timeField.text = DateUtil.formatTime12(pickedTime)
                                val stringValue = DateUtil.to24HrTime(pickedTime)
                                item.setValue(stringValue)
                            }, initialSelectedTime.hours, initialSelectedTime.minutes, false)
                            dialog.show()
                        }
                    }
            )
        }
    }


    /**
     * Single choice from item.options. The adapter lists names in options order, so a spinner
     * position is also an index into options.
     */
    inner class SingleSelectHolder constructor(itemView: View) : FormViewHolder(itemView) {

        private val spinner: SingleSpinner

        init {
            this@SingleSelectHolder.label = itemView.findViewById(R.id.label)
            val s = itemView.findViewById<View>(R.id.divider)
            this.spinner = itemView.findViewById(R.id.label_edit)
            spinner.hint = editHelper.getString("job_form.labels.select_one")

            initViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            val spinnerAdapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item)

            val options = item.options
            val selectedValue = item.value

            for (option in options) {
                spinnerAdapter.add(option.name)
            }

            // Read-only items get a disabled spinner, so no selection can change their value.
            spinner.isEnabled = !item.isReadOnly
            // A pick stores the option id, not its name. notifyDataSetChanged then makes the
            // adapter filter again, so items whose isVisible depends on this value appear or
            // disappear.
            spinner.setItems(spinnerAdapter, object : SingleSpinner.OnItemSelectedListener {
                override fun onItemSelected(position: Int) {
                    val selectedOptionId = options[position].id
                    item.setValue(selectedOptionId)
                    notifyDataSetChanged()
                }
            })

            // Preselects the first option whose id equals the stored value, e.g. value "b" with
            // option ids a, b, c selects position 1; with no match nothing is selected. This runs
            // after setItems so the positions already exist.
            if (StringUtils.isNotEmpty(selectedValue)) {

                val len = options.size
                for (j in 0..(len - 1)) {
                    if (selectedValue == options[j].id) {
                        spinner.setSelected(j)
                        break
                    }
                }
            }
        }

        override fun initViews() {
            super.initViews()
            viewHelper.applyTextBackgroundStyle(Arrays.asList(spinner as TextView))
        }
    }


    /**
     * Multiple choice, stored as the chosen option ids joined by commas in options order.
     */
    inner class MultiSelectHolder constructor(itemView: View) : FormViewHolder(itemView) {

        val multiSpinner: MultiSpinner

        init {
            this@MultiSelectHolder.label = itemView.findViewById(R.id.label)
            val divider = itemView.findViewById<View>(R.id.divider)
            this.multiSpinner = itemView.findViewById(R.id.label_edit)
            multiSpinner.hint = editHelper.getString("job_form.labels.select_one_or_more")

            initViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            val options = item.options
            val selectedIdsString = item.value

            val spinnerAdapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item)


            for (option in options) {
                spinnerAdapter.add(option.name)
            }

            // One flag per option, all false at first.
            val selected = BooleanArray(options.size)
            // The value is split on a literal comma and trailing empty pieces are dropped, so
            // "a,b," gives a and b, and an empty value gives no ids and leaves every flag false.
            // Example: option ids x, y, z with value "z,x" give flags true, false, true.
            val selectedIds = Arrays.asList(*selectedIdsString.split(Pattern.quote(",").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
            if (selectedIdsString.split(Pattern.quote(",").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().isNotEmpty()) {
                val len = options.size
                for (i in 0..(len - 1)) {
                    selected[i] = selectedIds.contains(options[i].id)
                }
            }


            // On change, the spinner's current selected array is read and the ids of checked
            // options are joined with commas in options order, e.g. y and z checked gives "y,z"
            // and nothing checked gives an empty string. The new value is stored and
            // notifyDataSetChanged reruns filterItems.
            multiSpinner.setItems(spinnerAdapter, false, object : MultiSpinner.OnSelectionChangedListener {
                override fun onSelectionChanged(newSelections: BooleanArray) {
                    var selectedOptionsString: String = ""
                    val selectedIndices = multiSpinner.selected
                    val l = options.size

                    for (i in 0..(l - 1)) {
                        if (selectedIndices[i]) {
                            if (StringUtils.isEmpty(selectedOptionsString)) {
                                selectedOptionsString = options[i].id
                            } else {
                                selectedOptionsString += "," + options[i].id
                            }
                        }
                    }

                    item.setValue(selectedOptionsString)
                    notifyDataSetChanged()
                }
            })

            // The flags are applied after setItems so they line up with the listed options.
            multiSpinner.setSelected(selected)

        }

        override fun initViews() {
            super.initViews()
            viewHelper.applyTextBackgroundStyle(Arrays.asList(multiSpinner as TextView))
        }
    }


    /**
     * Integer range from item.min to item.max shown as a discrete slider; the item stores the
     * number itself, while the slider works in offsets from min.
     */
    inner class RangeHolder constructor(itemView: View) : FormViewHolder(itemView) {

        val slider: DiscreteSlider


        init {
            this@RangeHolder.label = itemView.findViewById(R.id.label)
            val divider = itemView.findViewById<View>(R.id.divider)
            this.slider = itemView.findViewById(R.id.label_edit)

            initViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            val selectedValue = item.value

            if (StringUtils.isNotEmpty(selectedValue)) {
                // Example: min 1, max 5 and value "3" give position 2 of 5 ticks. A value that is
                // not an integer makes parseInt throw.
                val position = Integer.parseInt(selectedValue) - item.min
                slider.setPosition(position)
            } else {
                // An empty value is set to min in the item; the slider position is not set in this
                // branch.
                item.setValue(item.min.toString())
            }

            // Both ends are inclusive, so min 0 and max 10 give 11 ticks.
            val tickCount = item.max - item.min + 1
            slider.setTickMarkCount(tickCount)

            slider.setOnDiscreteSliderChangeListener(object : DiscreteSlider.OnChangeListener {
                override fun onPositionChanged(newPosition: Int) {
                    // Turns the offset back into a value, e.g. min 1 and position 2 give "3". No
                    // notifyDataSetChanged follows, unlike in the select holders.
                    val value = (item.min + newPosition).toString()
                    slider.setPosition(newPosition)
                    item.setValue(value)
                }
            })
        }

        override fun initViews() {
            super.initViews()

            // The list is empty, so no text view gets the text background here.
            viewHelper.applyTextBackgroundStyle(ArrayList())

            // Backdrop fill and stroke use the primary text color at full alpha, and the thumb
            // bitmap is tinted with the accent color.
            slider.setBackdropFillColor(ImageUtils.withAlpha(viewHelper.primaryTextColor, 1.0f))
            slider.setBackdropStrokeColor(ImageUtils.withAlpha(viewHelper.primaryTextColor, 1.0f))

            val thumb = ImageUtils.decodeResource(context.resources, R.drawable.default_thumb)
            val thumbnail = BitmapDrawable(context.resources, ImageUtils.tintBitmap(context, thumb, viewHelper.accentColor))

            slider.setThumb(thumbnail)
        }
    }


    /**
     * Numeric text row: edits go through NumericWatcher, and any min and max bounds appear in a
     * separate hint label.
     */
    inner class NumericHolder constructor(itemView: View) : FormViewHolder(itemView) {

        private val editText: EditText
        private var textWatcher: TextWatcher? = null
        private val hintLabel: TextView

        init {
            this@NumericHolder.label = itemView.findViewById(R.id.label)
            val divider = itemView.findViewById<View>(R.id.divider)
            this.editText = itemView.findViewById(R.id.label_edit)
            this.hintLabel = itemView.findViewById(R.id.hint_label)

            initViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            // Same detach, set, attach order as FreeTextHolder, so setText is not echoed through a
            // watcher.
            editText.removeTextChangedListener(textWatcher)

            editText.setText(item.value)
            textWatcher = NumericWatcher(item)
            editText.addTextChangedListener(textWatcher)

            //check and show the hinted min and max values
            if (item.min != Integer.MIN_VALUE || item.max != Integer.MAX_VALUE) {
                // Integer.MIN_VALUE and Integer.MAX_VALUE mean there is no bound on that side.
                // Each bound present adds its localized word and its number followed by a space,
                // e.g. min 0 with no max gives the min word then "0 ". With neither bound, bind
                // leaves the hint label's visibility and text as they were.
                hintLabel.visibility = View.VISIBLE
                var hint = ""

                if (item.min != Integer.MIN_VALUE) {
                    val minHint = String.format("%s %d ", editHelper.getString("job_form.labels.min"), item.min)
                    hint += minHint
                }

                if (item.max != Integer.MAX_VALUE) {
                    val maxHint = String.format("%s %d ", editHelper.getString("job_form.labels.max"), item.max)
                    hint += maxHint
                }

                hintLabel.text = hint
            }
        }

        override fun initViews() {
            super.initViews()

            viewHelper.applyTextBackgroundStyle(Arrays.asList(editText as TextView))
        }
    }


    /**
     * Single choice like SingleSelectHolder, except the options are narrowed by values in the
     * current user's additional field named by the item key.
     */
    inner class LookupSingleSelectHolder constructor(itemView: View) : FormViewHolder(itemView) {

        val spinner: SingleSpinner

        init {
            this@LookupSingleSelectHolder.label = itemView.findViewById(R.id.label)
            val divider = itemView.findViewById<View>(R.id.divider)
            this.spinner = itemView.findViewById(R.id.label_edit)
            spinner.hint = editHelper.getString("job_form.labels.select_one")

            initViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            val options = item.options
            val selectedValue = item.value

            // The spinner is filled inside refresh of a Refreshable handed to
            // AccessGuard.runIfAllowedOnly, so it is only populated when that guard calls refresh.
            AccessGuard.runIfAllowedOnly(context, level, object : Refreshable {
                override fun refresh() {

                    val spinnerAdapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item)

                    // currentUser must be non-null here, or the !! throws. The user's field is
                    // split on literal commas with trailing empty pieces dropped, e.g. "a,b" gives
                    // a and b, and these become the values passed to OptionFilter.
                    val user = UserAuthService(context, level).currentUser!!
                    val filters = user.getAdditionalField(item.key).split(Pattern.quote(",").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()


                    val filteredOptions = CollectionOps.filter(options, OptionFilter(filters))

                    for (option in filteredOptions) {
                        spinnerAdapter.add(option.name)
                    }

                    // Positions index filteredOptions, not item.options, so the spinner adapter
                    // and this lookup must use the same filtered list. Unlike SingleSelectHolder,
                    // no notifyDataSetChanged follows a pick.
                    spinner.setItems(spinnerAdapter, object : SingleSpinner.OnItemSelectedListener {
                        override fun onItemSelected(position: Int) {
                            val selectedOptionId = filteredOptions[position].id
                            item.setValue(selectedOptionId)
                        }
                    })

                    // Preselects by id within the filtered options only; a stored id that the
                    // filter removed selects nothing.
                    if (StringUtils.isNotEmpty(selectedValue)) {

                        var len = filteredOptions.size
                        for (j in 0..(len - 1)) {

                            val optionId = filteredOptions[j].id

                            if (selectedValue == optionId) {
                                spinner.setSelected(j)
                                break
                            }
                        }
                    }
                }
            })

        }

        override fun initViews() {
            super.initViews()
            viewHelper.applyTextBackgroundStyle(Arrays.asList(spinner as TextView))
        }
    }


    /**
     * Location row: a click posts the item on the default EventBus, and a progress bar is shown in
     * the meantime.
     */
    inner class LocationHolder constructor(itemView: View) : FormViewHolder(itemView) {

        val progressBar: ProgressBar
        private val locationField: TextView


        init {
            this@LocationHolder.label = itemView.findViewById(R.id.label)
            val s = itemView.findViewById<View>(R.id.divider)
            this.progressBar = itemView.findViewById(R.id.location_fetch_indicator)
            this.locationField = itemView.findViewById(R.id.label_edit)

            locationField.setHint(editHelper.getString("job_form.labels.select_location"))

            initViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            val location = item.value

            // Every bind hides the progress bar; after a click it stays visible until the holder
            // is bound again.
            progressBar.visibility = View.GONE

            if (StringUtils.isNotEmpty(location)) {
                locationField.text = location
            }

            locationField.setOnClickListener(null)
            locationField.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // While the bar is visible, further clicks post nothing, so each bind
                            // allows a single post.
                            if (progressBar.visibility != View.VISIBLE) {
                                progressBar.visibility = View.VISIBLE
                                EventBus.getDefault().post(
                                        FormItemHolder(item)
                                )
                            }
                        }
                    }
            )
        }

        override fun initViews() {
            super.initViews()

            viewHelper.applyTextBackgroundStyle(Arrays.asList(locationField))
        }
    }


    /**
     * Photo row: shows the file name from item.value and a preview, and passes clicks to
     * PhotoClickListener.
     */
    inner class PhotoHolder constructor(itemView: View) : FormViewHolder(itemView) {

        val valueField: TextView
        val photo: ImageView

        init {
            this@PhotoHolder.label = itemView.findViewById(R.id.label)
            val s = itemView.findViewById<View>(R.id.divider)
            this.valueField = itemView.findViewById(R.id.label_edit)
            this.photo = itemView.findViewById(R.id.image)

            valueField.hint = editHelper.getString("job_form.labels.select_or_take_image")

            initViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            val imagePath = item.value

            if (StringUtils.isNotEmpty(imagePath)) {
                // The shown name is the last non-empty path segment, e.g. "dir/pics/a.jpg" gives
                // "a.jpg", and so does the same path with a trailing slash.
                val paths = imagePath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val imageName = paths[paths.size - 1]
                valueField.text = imageName

                photo.visibility = View.VISIBLE
                // Values containing "http" are loaded by Picasso as a string; any other value is
                // loaded as a local File.
                if (imagePath.contains("http")) {
                    Picasso.get().load(imagePath).into(photo)
                } else {
                    Picasso.get().load(File(imagePath)).into(photo)
                }
            } else {
                // An empty value clears the name and hides the preview.
                valueField.text = ""
                photo.visibility = View.GONE
            }

            valueField.setOnClickListener(null)
            valueField.setOnClickListener(PhotoClickListener(item))
        }

        override fun initViews() {
            super.initViews()

            viewHelper.applyTextBackgroundStyle(Arrays.asList(valueField))
        }
    }


    /**
     * Shows the name and preview the same way as PhotoHolder, but passes clicks to
     * ImageClickListener.
     */
    inner class ImageHolder constructor(itemView: View) : FormViewHolder(itemView) {

        val valueField: TextView
        val photo: ImageView

        init {
            this@ImageHolder.label = itemView.findViewById(R.id.label)
            val s = itemView.findViewById<View>(R.id.divider)
            this.valueField = itemView.findViewById(R.id.label_edit)
            this.photo = itemView.findViewById(R.id.image)

            valueField.hint = editHelper.getString("job_form.labels.take_image")

            initViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            val imagePath = item.value

            if (StringUtils.isNotEmpty(imagePath)) {
                val paths = imagePath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val imageName = paths[paths.size - 1]
                valueField.text = imageName

                photo.visibility = View.VISIBLE
                // Unlike PhotoHolder there is no File branch; the value goes to Picasso as a
                // string as stored.
                Picasso.get().load(imagePath).into(photo)
            } else {
                valueField.text = ""
                photo.visibility = View.GONE
            }

            valueField.setOnClickListener(null)
            valueField.setOnClickListener(ImageClickListener(item))
        }

        override fun initViews() {
            super.initViews()

            viewHelper.applyTextBackgroundStyle(Arrays.asList(valueField))
        }
    }


    /**
     * Date-and-time row using DateTimePickerDialog with show_time true; the item value is written
     * by toSimpleString and shown by formatDayMonthTime.
     */
    inner class DateTimeHolder constructor(itemView: View) : FormViewHolder(itemView) {

        val dateTimeField: TextView


        init {
            this@DateTimeHolder.label = itemView.findViewById(R.id.label)
            val s = itemView.findViewById<View>(R.id.divider)
            this.dateTimeField = itemView.findViewById(R.id.label_edit)
            dateTimeField.hint = editHelper.getString("job_form.labels.select_date_time")

            initViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            val selectedDate = parseDateTime(item)
            // An empty value shows an empty string instead of formatting a null date.
            dateTimeField.text = if (selectedDate != null) DateUtil.formatDayMonthTime(selectedDate) else ""

            dateTimeField.setOnClickListener(null)
            dateTimeField.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val dialog = DateTimePickerDialog()

                            val args = Bundle()

                            val minDate = JsonHelper.getString2(item.config, "min_date")
                            val maxDate = JsonHelper.getString2(item.config, "max_date")
                            // five_minute_interval defaults to false when the config lacks it and
                            // is passed on to the dialog.
                            val fiveMinuteInterval = JsonHelper.optBoolean(item.config, "five_minute_interval", false)

                            if (StringUtils.isNotEmpty(minDate)) {
                                args.putString("min_date", minDate)
                            }
                            if (StringUtils.isNotEmpty(maxDate)) {
                                args.putString("max_date", maxDate)
                            }

                            if (StringUtils.isNotEmpty(item.value)) {
                                // Unlike DateHolder, the stored value is passed to the dialog
                                // unchanged, without reformatting.
                                args.putString("value", item.value)
                            }

                            //put additional args
                            args.putBoolean("show_time", true)
                            putLevel(args, level)
                            args.putBoolean("five_minute_interval", fiveMinuteInterval)

                            dialog.arguments = args
                            dialog.show(childFragmentManager, item.key)

                            dialog.setCallback(object : ResultCallback<String> {
                                override fun onSuccess(result: String) {
                                    // The result is parsed with parseDateTime, stored with
                                    // toSimpleString and displayed with formatDayMonthTime; bind
                                    // reads the stored value back with the same parseDateTime.
                                    val parsed = DateUtil.parseDateTime(result)
                                    val valueString = DateUtil.toSimpleString(parsed)
                                    item.setValue(valueString)
                                    dateTimeField.text = DateUtil.formatDayMonthTime(parsed)
                                }

                                // Errors are ignored; value and text stay unchanged.
                                override fun onError(errors: List<String>) {}
                            })
                        }
                    }
            )
        }

        override fun initViews() {
            super.initViews()

            viewHelper.applyTextBackgroundStyle(Arrays.asList(dateTimeField))
        }

        /**
         * Returns null for an empty value, which bind turns into empty text.
         */
        private fun parseDateTime(item: FormItem): Date? {

            val stringValue = item.value
            var date: Date? = null

            if (StringUtils.isNotEmpty(stringValue)) {
                date = DateUtil.parseDateTime(stringValue)
            }

            return date
        }
    }


    /**
     * Editable list of strings held in an ObservableArrayList; every change to the list is written
     * back to the item as a JSON array string.
     */
    inner class CollectionHolder constructor(itemView: View) : FormViewHolder(itemView) {

        /**
         * The same list is handed to CollectionAdapter, so edits made there trigger the
         * list-change callback set in bind.
         */
        private val items = ObservableArrayList<String>()
        private val addButton: ImageView
        /**
         * Assigned in bind, and the add button listener uses it, so bind must run before the
         * button is clicked or the lateinit access throws.
         */
        private lateinit var adapter: CollectionAdapter
        private val starView: TextView
        private val recyclerView: RecyclerView

        init {
            this.addButton = itemView.findViewById(R.id.add_item)
            this@CollectionHolder.label = itemView.findViewById(R.id.label)
            this.starView = itemView.findViewById(R.id.star)
            this.recyclerView = itemView.findViewById(R.id.collection)

            this.starView.visibility = View.GONE

            initViews()

            // Appending an empty string fires onItemRangeInserted, which saves the list, then
            // redraws the nested adapter. Example: items holding "a" become "a" and "", and the
            // value is rebuilt from both.
            addButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    items.add("")
                    adapter.notifyDataSetChanged()
                }
            })
        }

        /**
         * After the base styling, the label also gets applyCardTextStyle, the nested list gets a
         * card background, and the plus icon is tinted with the accent color.
         */
        override fun initViews() {
            super.initViews()

            val tintedAddButton = ImageUtils.tint(context, R.drawable.plus_black, viewHelper.accentColor)
            addButton.setImageBitmap(tintedAddButton)


            viewHelper.applyCardTextStyle(
                    itemView,
                    listOf(label!!),
                    emptyList()
            )

            viewHelper.applyCardBackground(recyclerView)

        }

        override fun bind(item: FormItem) {
            super.bind(item)

            //parse and load the items in the current value of the item
            val existingValue = JsonHelper.parseJsonArray(item.value)
            // Each element of the parsed JSON array is appended with getString, e.g. ["x","y"]
            // adds x and y. The change callback is registered only after this loop, so loading the
            // stored value does not write it back.
            for (i in 0..(existingValue.length() - 1)) {
                items.add(existingValue.getString(i))
            }

            label!!.text = item.label

            val layoutManager = LinearLayoutManager(context)

            // The nested adapter gets the same items list, so its edits change this list directly.
            adapter  = CollectionAdapter(context, items, level)

            recyclerView.setLayoutManager(layoutManager)
            recyclerView.setHasFixedSize(true)
            recyclerView.setAdapter(adapter)

            // ItemTouchHelper with DragDropCallback handles touch gestures on the rows; any change
            // it makes to items is saved by the listener below.
            val drag_drop_callback = DragDropCallback(adapter, true, false, false)
            val touchhelper = ItemTouchHelper(drag_drop_callback)
            touchhelper.attachToRecyclerView(recyclerView)

            //set the list changed callback to update the forms state
            items.addOnListChangedCallback(object : ObservableList.OnListChangedCallback<ObservableList<*>>() {
                // All five callbacks run the same full save, so inserts, removals, moves and
                // in-place edits each rewrite the whole value.
                override fun onChanged(sender: ObservableList<*>?) {
                    //save the newly added/edited items into the forms state
                    saveItems(item)
                }

                override fun onItemRangeChanged(sender: ObservableList<*>?, positionStart: Int, itemCount: Int) {
                    //save the newly added/edited items into the forms state
                    saveItems(item)
                }

                override fun onItemRangeInserted(sender: ObservableList<*>?, positionStart: Int, itemCount: Int) {
                    //save the newly added/edited items into the forms state
                    saveItems(item)
                }

                override fun onItemRangeMoved(sender: ObservableList<*>?, fromPosition: Int, toPosition: Int, itemCount: Int) {
                    //save the newly added/edited items into the forms state
                    saveItems(item)
                }

                override fun onItemRangeRemoved(sender: ObservableList<*>?, positionStart: Int, itemCount: Int) {
                    //save the newly added/edited items into the forms state
                    saveItems(item)
                }
            })
        }


        /**
         * Rebuilds the array from every entry in current order and stores its string form,
         * replacing the previous value entirely.
         */
        private fun saveItems(item: FormItem) {
            val array = JsonArrayBuilder()
            for (entry in items) {
                array.addString(entry)
            }

            val value = array.build().toString()
            item.setValue(value)
        }
    }


    /**
     * Boolean switch bound to the item value held as text; changes go through ToggleListener.
     */
    inner class ToggleHolder constructor(itemView: View) : FormViewHolder(itemView) {

        private val toggle: SwitchButton


        init {
            this@ToggleHolder.label = itemView.findViewById(R.id.label)
            val s = itemView.findViewById<View>(R.id.divider)
            this.toggle = itemView.findViewById(R.id.label_edit)

            initViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            // Kotlin's toBoolean is true only for "true" in any letter case, so any other text
            // leaves the switch off; a null value throws at the !!.
            toggle.setChecked(item.value!!.toBoolean())
            toggle.setOnCheckedChangeListener(ToggleListener(item))
        }

        /**
         * Adds nothing to the base styling, which styles only the label.
         */
        override fun initViews() {
            super.initViews()
        }
    }


    /**
     * Divider row. It never assigns label, so it must not run the base initViews or bind, both of
     * which dereference label with !!.
     */
    inner class DividerHolder constructor(itemView: View) : FormViewHolder(itemView) {

        init {
            initViews()
        }

        override fun initViews() {

            // Only the gradient background is applied; super is deliberately not called, since
            // label is null.
            viewHelper.applyGradientBackground(itemView)
        }

        override fun bind(item: FormItem) {
            //nothing happens here
        }
    }

}
