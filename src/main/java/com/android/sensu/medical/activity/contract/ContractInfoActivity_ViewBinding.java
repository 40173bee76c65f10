/*
 * Connects ContractInfoActivity's annotated fields to views found under a root view, and routes
 * clicks on the save and birthday views to the activity's save and pickTime methods. The
 * constructor must run after the layout is set, because every lookup is required and fails when a
 * view is missing; unbind later clears the same fields and listeners.
 */
package com.android.sensu.medical.activity.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.sensu.medical.R;

public class ContractInfoActivity_ViewBinding implements Unbinder {
    private ContractInfoActivity target;

    /**
     * Kept only so unbind can detach the click listener from the save view; view2131296559 plays
     * the same role for the birthday view.
     */
    private View view2131297422;
    private View view2131296559;

    @UiThread
    public ContractInfoActivity_ViewBinding(ContractInfoActivity target) {
        // The activity form searches the whole window through its decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ContractInfoActivity_ViewBinding(final ContractInfoActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent, and uses the description to name the
        // field and method in the message.
        view = Utils.findRequiredView(source, R.id.title_right, "field 'titleRight' and method 'save'");
        target.titleRight = Utils.castView(view, R.id.title_right, "field 'titleRight'", TextView.class);
        view2131297422 = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap does not call
        // save twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.save();
            }
        });
        target.edtName = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'edtName'", EditText.class);
        target.rbMale = Utils.findRequiredViewAsType(source, R.id.rb_male, "field 'rbMale'", RadioButton.class);
        target.rbFemale = Utils.findRequiredViewAsType(source, R.id.rb_female, "field 'rbFemale'", RadioButton.class);
        target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'edtPhone'", EditText.class);
        view = Utils.findRequiredView(source, R.id.edt_tv_birthday, "field 'edtTvBirthday' and method 'pickTime'");
        target.edtTvBirthday = Utils.castView(view, R.id.edt_tv_birthday, "field 'edtTvBirthday'", TextView.class);
        view2131296559 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.pickTime();
            }
        });
        target.edtId = Utils.findRequiredViewAsType(source, R.id.edt_id, "field 'edtId'", EditText.class);
        target.edtPassport = Utils.findRequiredViewAsType(source, R.id.edt_passport, "field 'edtPassport'", EditText.class);
        target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'edtEmail'", EditText.class);
        target.edtAddress = Utils.findRequiredViewAsType(source, R.id.edt_address, "field 'edtAddress'", EditText.class);
        target.edtIllness = Utils.findRequiredViewAsType(source, R.id.edt_illness, "field 'edtIllness'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContractInfoActivity target = this.target;
        // A second unbind is an error rather than a no-op, because the first call clears the
        // target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleRight = null;
        target.edtName = null;
        target.rbMale = null;
        target.rbFemale = null;
        target.edtPhone = null;
        target.edtTvBirthday = null;
        target.edtId = null;
        target.edtPassport = null;
        target.edtEmail = null;
        target.edtAddress = null;
        target.edtIllness = null;

        // The listeners are removed so the views no longer hold references back to the activity.
        view2131297422.setOnClickListener(null);
        view2131297422 = null;
        view2131296559.setOnClickListener(null);
        view2131296559 = null;
    }
}
