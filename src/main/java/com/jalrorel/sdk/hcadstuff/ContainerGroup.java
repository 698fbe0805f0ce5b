package com.jalrorel.sdk.hcadstuff;

/**
 * A dialog grouping containers whose labels it owns; FieldContainer.setText refuses them.
 */
public abstract class ContainerGroup extends DialogField {
}
