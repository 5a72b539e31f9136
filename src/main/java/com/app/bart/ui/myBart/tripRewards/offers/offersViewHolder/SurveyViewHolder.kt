/*
 * Shows one survey question with its point reward and up to five answer buttons, and reports the
 * chosen answer through OnAdapterItemClick. The click listeners are set once in init, but they
 * read the survey field when tapped, so each tap refers to whichever survey was bound last. bind
 * stores that survey, fills the button texts, and sets the visibility of the third to fifth
 * buttons from the number of responses.
 */
package com.app.bart.ui.myBart.tripRewards.offers.offersViewHolder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.model.bartRewards.offers.Survey
import com.app.bart.ui.myBart.tripRewards.offers.OnAdapterItemClick

class SurveyViewHolder(itemView: View, onAdapterItemClick: OnAdapterItemClick) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * bind assigns this field, and it must run before any button is tapped, because reading an
     * unassigned lateinit property throws.
     */
    private lateinit var survey: Survey

    init {
        // Button n sends the value of response n - 1; a missing cid or qid becomes an empty
        // string, and the string template turns a missing response value into the text "null".
        itemView.findViewById<TextView>(R.id.tvYes).setOnClickListener {
            onAdapterItemClick.onSubmitAnswer(
                survey.cid ?: "",
                survey.qid ?: "",
                "${survey.responses?.getOrNull(0)?.value}"
            )
        }
        itemView.findViewById<TextView>(R.id.tvNo).setOnClickListener {
            onAdapterItemClick.onSubmitAnswer(
                survey.cid ?: "",
                survey.qid ?: "",
                "${survey.responses?.getOrNull(1)?.value}"
            )
        }
        itemView.findViewById<TextView>(R.id.tv3).setOnClickListener {
            onAdapterItemClick.onSubmitAnswer(
                survey.cid ?: "",
                survey.qid ?: "",
                "${survey.responses?.getOrNull(2)?.value}"
            )
        }
        itemView.findViewById<TextView>(R.id.tv4).setOnClickListener {
            onAdapterItemClick.onSubmitAnswer(
                survey.cid ?: "",
                survey.qid ?: "",
                "${survey.responses?.getOrNull(3)?.value}"
            )
        }
        itemView.findViewById<TextView>(R.id.tv5).setOnClickListener {
            onAdapterItemClick.onSubmitAnswer(
                survey.cid ?: "",
                survey.qid ?: "",
                "${survey.responses?.getOrNull(4)?.value}"
            )
        }
    }

    fun bind(survey: Survey) {
        this.survey = survey
        // Displays survey.points, then the points_small string, then an exclamation mark.
        itemView.findViewById<TextView>(R.id.tvSurveyPoints)?.text =
            "${survey.points} " + itemView.context.getString(R.string.points_small) + "!"
        itemView.findViewById<TextView>(R.id.tvSurveyName)?.text = survey.survey
        // Only the response count picks the layout: exactly 2, 3 or 4 responses use the fixed
        // branches, and every other case falls to the last branch.
        if (survey.responses?.size == 2) {
            // With two responses only the first two buttons stay visible; tvYes and tvNo are never
            // hidden in any branch.
            itemView.findViewById<TextView>(R.id.tvYes).text = survey.responses[0]?.text
            itemView.findViewById<TextView>(R.id.tvNo).text = survey.responses[1]?.text
            itemView.findViewById<TextView>(R.id.tv3).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv4).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv5).visibility = View.GONE
        } else if (survey.responses?.size == 3) {
            itemView.findViewById<TextView>(R.id.tvYes).text = survey.responses[0]?.text
            itemView.findViewById<TextView>(R.id.tvNo).text = survey.responses[1]?.text
            itemView.findViewById<TextView>(R.id.tv3).text = survey.responses[2]?.text
            // Each branch hides the slots it does not use, so a recycled holder shows no stale
            // buttons when it is later bound to a survey with fewer responses.
            itemView.findViewById<TextView>(R.id.tv3).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv4).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv5).visibility = View.GONE
        } else if (survey.responses?.size == 4) {
            // With four responses, four buttons show their texts and only tv5 is hidden.
            itemView.findViewById<TextView>(R.id.tvYes).text = survey.responses[0]?.text
            itemView.findViewById<TextView>(R.id.tvNo).text = survey.responses[1]?.text
            itemView.findViewById<TextView>(R.id.tv3).text = survey.responses[2]?.text
            itemView.findViewById<TextView>(R.id.tv4).text = survey.responses[3]?.text
            itemView.findViewById<TextView>(R.id.tv3).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv4).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv5).visibility = View.GONE
        } else {
            // A missing index, or a null list, leaves that field null instead of throwing.
            itemView.findViewById<TextView>(R.id.tvYes).text = survey.responses?.getOrNull(0)?.text
            itemView.findViewById<TextView>(R.id.tvNo).text = survey.responses?.getOrNull(1)?.text
            itemView.findViewById<TextView>(R.id.tv3).text = survey.responses?.getOrNull(2)?.text
            itemView.findViewById<TextView>(R.id.tv4).text = survey.responses?.getOrNull(3)?.text
            itemView.findViewById<TextView>(R.id.tv5).text = survey.responses?.getOrNull(4)?.text

            // This branch covers a null list and sizes 0, 1 and 5 or more, and it shows all five
            // buttons; with more than five responses, only the first five are offered.
            itemView.findViewById<TextView>(R.id.tv3).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv4).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv5).visibility = View.VISIBLE
        }
    }
}
