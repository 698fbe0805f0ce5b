package com.jalrorel.sdk.hcadstuff;

/**
 * Shows a form as a dialog: a text field for each form field, then OK and Cancel.
 */
final class TrackerImpl implements Tracker {
	/** Network hands in its host; the forms show on the running activity instead. */
	TrackerImpl(SdkActivity host) {
	}

	@Override
	public final void showForm(FormTitle title, Object icon, FormField[] fields, FormButton ok, FormButton cancel, DeferredResult answer) {
		new FormDialog(title, fields, ok, cancel, answer).showDialog();
	}

	static final class FormDialog extends DialogField implements BaseView.CommandListener {
		private final FormField[] fields;
		private final TextField[] inputs;
		private final Command okCommand;
		private final DeferredResult answer;

		FormDialog(FormTitle title, FormField[] fields, FormButton ok, FormButton cancel, DeferredResult answer) {
			this.fields = fields;
			this.answer = answer;
			setTitle(title == null ? null : title.text);
			inputs = new TextField[fields.length];
			for (int i = 0; i < fields.length; i++) {
				FormField f = fields[i];
				int kind = f.validator == null ? 0 : f.validator.kind == 1 ? 3 : f.validator.kind == 2 ? 1 : 0;
				String value = f.value != null && f.value.length() > f.maxLength ? f.value.substring(0, f.maxLength) : f.value;
				inputs[i] = new TextField(f.label, value, f.maxLength, kind | (f.password ? 0x10000 : 0) | (f.editable ? 0 : 0x20000));
				textLayout.addView(inputs[i].getView());
			}
			okCommand = new Command(ok.label, 4, 0);
			addButton(okCommand);
			addButton(new Command(cancel.label, 3, 0));
			commandListener = this;
		}

		@Override
		public final void onCommand(Command command) {
			if (command == okCommand) {
				for (int i = 0; i < fields.length; i++) {
					String text = inputs[i].getInputText();
					String error = fields[i].validator == null ? null : fields[i].validator.validate(text);
					if (error != null) {
						// stays open, telling which field is wrong
						setTitle(fields[i].label + ": " + error);
						return;
					}
				}
				for (int i = 0; i < fields.length; i++) {
					fields[i].value = inputs[i].getInputText();
				}
				hideDialog();
				answer.complete(fields);
			} else {
				hideDialog();
				answer.complete(null);
			}
		}

		@Override
		public final void onError(Exception ex) {
			hideDialog();
			answer.complete(null);
		}
	}
}
