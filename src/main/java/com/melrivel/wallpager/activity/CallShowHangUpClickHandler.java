/*
 * The activity reference is fixed once, in a public final field. onClick passes it, together with
 * the tapped view, to CallShowActivity's static hang-up handler, so the listener keeps no other
 * state.
 */
package com.melrivel.wallpager.activity;

import android.view.View;

/**
 * Forwards hang-up clicks to CallShowActivity.onHangUpClick with the stored activity.
 */
public final class CallShowHangUpClickHandler implements View.OnClickListener {
   public final CallShowActivity callShowActivity;

   public CallShowHangUpClickHandler(CallShowActivity activity) {
	  this.callShowActivity = activity;
   }

   @Override
   public final void onClick(View view) {
	  CallShowActivity.onHangUpClick(this.callShowActivity, view);
	  throw null;
   }
}
