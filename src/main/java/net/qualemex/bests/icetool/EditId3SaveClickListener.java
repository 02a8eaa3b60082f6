/*
 * Starts a new TagWriteTask for the edit activity on each click, keeping only a weak reference to
 * it in activity.taskRef, which the task clears when it finishes.
 */
package net.qualemex.bests.icetool;

import android.view.View;

import java.lang.ref.WeakReference;

class EditId3SaveClickListener implements View.OnClickListener {
  final EditId3Activity activity;

  EditId3SaveClickListener(EditId3Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.taskRef = new WeakReference(new TagWriteTask(activity));
    ((TagWriteTask)activity.taskRef.get()).execute(new Void[0]);
  }
}
