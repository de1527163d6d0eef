/*
 * The activity reference is fixed once, in a public final field. onClick passes it, together with
 * the tapped view, to CallShowActivity's static answer handler, so the listener keeps no other
 * state.
 */
package com.melrivel.wallpager.activity;

import android.view.View;

/**
 * Forwards answer clicks to CallShowActivity.onAnswerClick with the stored activity.
 */
public final class CallShowAnswerClickHandler implements View.OnClickListener {
   public final CallShowActivity callShowActivity;

   public CallShowAnswerClickHandler(CallShowActivity activity) {
	  this.callShowActivity = activity;
   }

   @Override
   public final void onClick(View view) {
	  CallShowActivity.onAnswerClick(this.callShowActivity, view);
	  throw null;
   }
}
