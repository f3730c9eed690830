/*
 * Ends the app's visible task: exit starts this activity in a new, cleared task, and onCreate
 * finishes it at once.
 */
package it.zenreno.wakeonlanutility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ExitActivity extends AppCompatActivity {
	
	public static void exit(Context ctx) {
		Intent intent = new Intent(ctx, ExitActivity.class);
		// NEW_TASK lets a non-Activity context start it, and CLEAR_TASK removes the activities
		// that were already in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		finish();
	}

}
