/*
 * Drives one form field's view from its model and shows or hides the field through the model's
 * rule. bind first evaluates the rule against the values and rule map held by the page presenter,
 * then resets the view and pushes the title, required marker and description. setView must be
 * called before bind, since applyRules does nothing without a view, and unbind detaches it again.
 */
package com.lorrovia.sdk.ubform.sdk.mvp.presenter;

import com.lorrovia.sdk.ubform.sdk.field.model.common.FieldModel;
import com.lorrovia.sdk.ubform.sdk.field.view.common.FieldView;
import com.lorrovia.sdk.ubform.sdk.form.model.UbInternalTheme;
import com.lorrovia.sdk.ubform.sdk.mvp.contract.FieldPresenter;
import com.lorrovia.sdk.ubform.sdk.mvp.contract.PresenterView;
import com.lorrovia.sdk.ubform.sdk.page.mvp.PagePresenter;
import com.lorrovia.sdk.ubform.sdk.rule.RuleFieldModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BaseFieldPresenter<M extends FieldModel, V> implements FieldPresenter<M, V> {

    private final M model;
    protected final PagePresenter ruleManager;
    protected PresenterView view;

    public BaseFieldPresenter(M model, PagePresenter ruleManager) {
        this.model = model;
        this.ruleManager = ruleManager;
    }

    public void setView(PresenterView view) {
        this.view = view;
    }

    public List<RuleFieldModel> applyRules(Map<String, List<String>> values, Map<String, RuleFieldModel> ruleFields) {
        // Without an attached view, e.g. after unbind, no rule is evaluated and an empty list is
        // returned.
        if (view == null) {
            return new ArrayList<>();
        }
        final RuleFieldModel rule = model.getRule();
        if (rule == null) return new ArrayList<>();

        String fieldId = rule.getFieldId();
        List<String> ruleValues = rule.getValues();
        // A field with no entry in values counts as having no selections.
        List<String> fieldValues = values.get(fieldId);
        if (fieldValues == null) {
            fieldValues = new ArrayList<>();
        }
        boolean isDisjoint = Collections.disjoint(ruleValues, fieldValues);
        // Example: rule values [a], field values [b], not negated: disjoint is true, so
        // ruleApplicable is true and the field is shown; with field values [a] it is false and the
        // field is hidden; negation flips both outcomes.
        boolean ruleApplicable = isDisjoint != rule.isNegated();

        List<RuleFieldModel> updatedRules = new ArrayList<>();
        // Checked before updateVisibility, so model.isVisible still holds the previous state:
        // dependents are collected unless the field was visible and stays visible.
        if (isRuleApplicable(ruleApplicable)) {
            final String description = model.getDescription();
            // Dependent rules are those whose field id equals this model's description.
            updatedRules = collectDependentRules(description, ruleFields, new ArrayList<RuleFieldModel>());
        }

        updateVisibility(ruleApplicable);
        return updatedRules;
    }

    public M getModel() {
        return model;
    }

    public String getTitle() {
        String title = model.getTitle();
        // E.g. the title Name on a required field gives Name *.
        return model.isRequired() ? title.concat(" *") : title;
    }

    public FieldView getFieldView() {
        // Requires the attached view to also implement FieldView, otherwise the cast throws
        // ClassCastException.
        return (FieldView) view;
    }

    public UbInternalTheme getTheme() {
        return model.getInternalTheme();
    }

    public void updateVisibility(boolean ruleApplicable) {

        view.setFieldVisible(ruleApplicable);
        model.setVisible(ruleApplicable);
        // Input is cleared only when hiding, and only for a model that has a description.
        if (!ruleApplicable && model.getDescription() != null) {
            view.clearInput();
        }
    }

    public void updateErrorVisibility(boolean isVisible) {
        view.setErrorVisible(isVisible);
    }

    public boolean isFieldEnabled() {
        return model.isEnabled();
    }

    @Override
    public void bind() {
        // Runs before resetView and the title updates, so visibility is set from the current page
        // values first.
        applyRules(ruleManager.getValues(), ruleManager.getRuleFields());
        view.resetView();
        view.setTitle(model.getTitle(), model.isRequired() ? " *" : null);
        view.setTitleRequired(model.getTitle(), model.isRequired());
        view.setupView();
        view.setDescription(model.getDescription());
    }

    @Override
    public void unbind() {
        this.view = null;
    }

    // Recursively gathers every rule that depends on the given field, directly or transitively.
    private List<RuleFieldModel> collectDependentRules(String descriptionId, Map<String, RuleFieldModel> ruleFields, List<RuleFieldModel> resultSet) {
        for (Map.Entry<String, RuleFieldModel> entry : ruleFields.entrySet()) {
            RuleFieldModel curRule = entry.getValue();
            if (curRule.getFieldId().equals(descriptionId)) {
                String curId = entry.getKey();
                resultSet.add(curRule);
                collectDependentRules(curId, ruleFields, resultSet);
            }
        }
        return resultSet;
    }

    private boolean isRuleApplicable(boolean ruleApplicable) {
        return !model.isVisible() || !ruleApplicable;
    }

}
