/*
 * Walks the user through choosing what to send, how to send it and to whom, then writes the result
 * into app2 fields and shows screen 14. setIndex has to run first, because it picks the starting
 * step, the option mask and sometimes payload and channel from the calling screen's index, and
 * back returns to that index. buildScreen fills the form for the current step. commandAction reads
 * the selected row, moves step forward, and rebuilds the form by clearing it and calling
 * buildItems again. handleCommand sends row FIRE events down the same path.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Contact;

/**
 * A multi-step picker driven by step 0 to 8. payload records what is sent and channel selects the
 * contact field. Each OK, or FIRE on a selectable row, advances step and rebuilds the form for the
 * new step.
 */
public final class SendScreen extends BaseScreen implements CommandHandler {

	private int step;
	/**
	 * Bit mask of the rows step 0 may offer: 1 GPS position, 2 map position, 4 destination, 8
	 * route, 16 favorite. Each row also needs its own condition to hold.
	 */
	private int options;
	/**
	 * Ranges from 1 to 6. It is set by the step 0 row or by setIndex, and at step 8 it decides
	 * which point is sent and which request code is used.
	 */
	private int payload;
	/**
	 * Value 1 reads Contact.EMAIL and sets sendBySms false. Any other value reads Contact.TEL and
	 * takes the SMS branch at step 8.
	 */
	private int channel;
	/**
	 * The Contact field chosen at step 4 and read again at step 6.
	 */
	private int field;
	private Contact[] contacts;
	private Contact contact;
	private String recipient;
	private TextInputField recipientField;
	private String note;
	private TextInputField noteField;
	private OverlayScreen form;
	private ItemList list;
	public TextBlock gpsPositionOption;
	public TextBlock mapPositionOption;
	public TextBlock destinationOption;
	public TextBlock routeOption;
	public TextBlock favoriteOption;
	public TextBlock title;

	public SendScreen() {

		form = new OverlayScreen(strings.getString((short) 132), Constants.fieldStyle);
		title = new TextBlock("", null, Constants.plainStyle);
		list = new ItemList(true, Constants.listStyle);
		form.addCommand(nextCommand);
		form.addCommand(backCommand);
		form.setCommandListener(this);
	}

	private void buildItems() {
		form.setHeaderBar(title);
		// The list gets fieldAltStyle only at step 5, where it holds the recipient input field.
		if (step == 5) {
			form.addChild(list, Constants.fieldAltStyle);
		} else {
			form.addChild(list, Constants.listStyle);
		}

		TextBlock item;
		switch (step) {
			case 0:
				title.setText(strings.getString((short) 393));
				// The GPS row needs a fix and the map row needs the lack of one, so at most one of
				// the two appears. With options 15 and a fix, only the GPS row of the pair is
				// added.
				if ((options & 1) != 0
						&& GpsReceiver.getInstance().hasFix()) {
					gpsPositionOption = new TextBlock(null, strings.getString((short) 401), Constants.plainStyle);
					gpsPositionOption.mode = 3;
					list.add(gpsPositionOption);
				}

				if ((options & 2) != 0
						&& !GpsReceiver.getInstance().hasFix()) {
					mapPositionOption = new TextBlock(null, strings.getString((short) 402), Constants.plainStyle);
					mapPositionOption.mode = 3;
					list.add(mapPositionOption);
				}

				if ((options & 4) != 0
						&& super.app2.getEndPoint() != null) {
					destinationOption = new TextBlock(null, strings.getString((short) 403), Constants.plainStyle);
					destinationOption.mode = 3;
					list.add(destinationOption);
				}

				if ((options & 8) != 0 && super.app2.route != null) {
					routeOption = new TextBlock(null, strings.getString((short) 117), Constants.plainStyle);
					routeOption.mode = 3;
					list.add(routeOption);
				}

				if ((options & 16) != 0
						&& super.app2.selectedFavorite != null) {
					favoriteOption = new TextBlock(null, strings.getString((short) 404), Constants.plainStyle);
					favoriteOption.mode = 3;
					list.add(favoriteOption);
				}
				break;
			// Row order matters here: commandAction maps row 0 to channel 1 and row 1 to channel
			// 2.
			case 1:
				title.setText(strings.getString((short) 394));
				(item = new TextBlock(null, strings.getString((short) 398), Constants.plainStyle)).mode = 3;
				list.add(item);
				(item = new TextBlock(null, strings.getString((short) 405), Constants.plainStyle)).mode = 3;
				list.add(item);
				break;
			// Both rows lead to step 3 whichever one is selected.
			case 2:
				title.setText(strings.getString((short) 395));
				(item = new TextBlock(null, strings.getString((short) 406), Constants.plainStyle)).mode = 3;
				list.add(item);
				(item = new TextBlock(null, strings.getString((short) 407), Constants.plainStyle)).mode = 3;
				list.add(item);
				break;
			// Row 0 leads to the contact list at step 4, and row 1 to typing the recipient at step
			// 5.
			case 3:
				title.setText(strings.getString((short) 396));
				(item = new TextBlock(null, strings.getString((short) 203), Constants.plainStyle)).mode = 3;
				list.add(item);
				(item = new TextBlock(null, strings.getString((short) 408), Constants.plainStyle)).mode = 3;
				list.add(item);
				break;
			case 4:
				// Contacts load as a queued task, so this step can show an empty list until
				// refresh rebuilds it after loading.
				if (super.app2.contactsState == AppState.contactsUnread) {
					super.app2.tasks.enqueue(new ContactLoader(50));
				}

				if (this.channel == 1) {
					title.setText(strings.getString((short) 399));
					this.contacts = super.app2.mailContacts;
				} else {
					title.setText(strings.getString((short) 397));
					this.contacts = super.app2.phoneContacts;
				}

				String label;
				if (this.contacts != null) {
					for (int i = 0; i < this.contacts.length; i++) {
						// The formatted name is shown as the row label.
						label = this.contacts[i].getString(Contact.FORMATTED_NAME, 0);
						(item = new TextBlock(null, label, Constants.plainStyle)).mode = 3;
						list.add(item);
					}
				}
				break;
			case 5:
				int constraints;
				// Channel 1 takes free text, while other channels restrict entry to a phone
				// number.
				if (this.channel == 1) {
					constraints = TextField.NON_PREDICTIVE;
					title.setText(strings.getString((short) 398));
				} else {
					constraints = TextField.NON_PREDICTIVE | TextField.PHONENUMBER;
					title.setText(strings.getString((short) 316));
				}

				recipientField = new TextInputField("", null, 30, constraints, Constants.inputStyle);
				list.add(recipientField);
				break;
			case 6:
				title.setText(strings.getString((short) 397));

				// Lists every value of the field picked at step 4, for the contact saved at step
				// 4.
				for (int i = 0; i < contact.countValues(field); i++) {
					String text = contact.getString(field, i);
					(item = new TextBlock(null, text, Constants.plainStyle)).mode = 3;
					list.add(item);
				}
				break;
			case 7:
				title.setText(strings.getString((short) 400));
				// The prompt text of the note field depends on payload.
				switch (payload) {
					case 1:
					case 2:
						noteField = new TextInputField(null, strings.getString((short) 409), 100, 0, Constants.plainStyle);
						break;
					case 3:
						noteField = new TextInputField(null, strings.getString((short) 410), 100, 0, Constants.plainStyle);
						break;
					case 4:
						noteField = new TextInputField(null, strings.getString((short) 426), 100, 0, Constants.plainStyle);
						break;
					case 5:
						noteField = new TextInputField(null, strings.getString((short) 411), 100, 0, Constants.plainStyle);
						break;
					case 6:
						noteField = new TextInputField(null, strings.getString((short) 427), 100, 0, Constants.plainStyle);
				}

				list.add(noteField);
				break;
			case 8:
				title.setText(strings.getString((short) 132));
				// The summary row has mode 0, so it gets no select command. nextCommand confirms
				// the send.
				label = this.channel == 1 ? strings.getString((short) 59) : strings.getString((short) 316);
				(item = new TextBlock(label, recipient + " " + note)).mode = 0;
				list.add(item);
		}

		// The list hands FIRE on a selectable row to handleCommand, as in RoutePlannerScreen.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).mode == 3) {
				list.get(i).setItemCommand(selectCommand);
				list.get(i).handler = this;
			}
		}
	}

	public final Displayable buildScreen() {
		this.buildItems();
		return this.form;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == nextCommand || command == selectCommand) {
			int selected = this.list.selectedIndex;
			TextBlock selectedItem;

			// Step 0 goes to 1, or straight to 2 for payload 4. Steps 1 and 2 go to 3. Step 3 goes
			// to 4 for the first row, else to 5. Step 4 goes to 6 when the contact has several
			// values, else to 7. Steps 5 and 6 go to 7, step 7 goes to 8, and step 8 finishes.
			switch (step) {
				case 0:
					// If the row matches none of the options, payload keeps its previous value.
					if ((selectedItem = (TextBlock) list.get(selected)) == mapPositionOption) {
						this.payload = 2;
					} else if (selectedItem == gpsPositionOption) {
						this.payload = 1;
					} else if (selectedItem == destinationOption) {
						this.payload = 3;
					} else if (selectedItem == routeOption) {
						this.payload = 4;
					} else if (selectedItem == favoriteOption) {
						this.payload = 5;
					}

					this.step++;
					// Payload 4 always uses channel 1, so the channel choice at step 1 is skipped.
					if (payload == 4) {
						this.channel = 1;
						this.step++;
					}
					break;
				case 1:
					if (selected == 0) {
						this.channel = 1;
					} else {
						this.channel = 2;
					}

					// Step 2 is skipped because it is reached only with channel 1 already set,
					// through the route row at step 0 or setIndex 3.
					this.step += 2;
					break;
				case 2:
					this.step++;
					break;
				case 3:
					this.step = selected == 0 ? this.step + 1 : this.step + 2;
					break;
				case 4:
					// With no contact listed (none loaded yet, or none with such a value) OK stays on
					// this step.
					if (selected < 0) {
						break;
					}
					// The e-mail address or the phone number, by channel.
					field = this.channel == 1 ? Contact.EMAIL : Contact.TEL;
					// A contact with two e-mail addresses goes to step 6 to pick one. A contact
					// with a single value supplies the recipient directly and goes to step 7.
					if (contacts[selected].countValues(this.field) > 1) {
						this.step += 2;
						this.contact = this.contacts[selected];
					} else {
						this.step += 3;
						recipient = contacts[selected].getString(this.field, 0);
					}
					break;
				case 5:
					// The typed text becomes the recipient. A new input field is made if step 5 is
					// built again.
					recipient = recipientField.text;
					recipientField = null;
					this.step += 2;
					break;
				case 6:
					recipient = contact.getString(field, selected);
					this.step++;
					break;
				case 7:
					// At step 7 the selected row is the note field, so its text becomes the note.
					note = ((TextBlock) list.get(selected)).text;
					this.step++;
					break;
				case 8:
					super.app2.messageText = this.note;
					if (this.channel == 1) {
						super.app2.recipient = this.recipient;
						super.app2.sendBySms = false;

						try {
							// On channel 1 the route payload uses request code 6 and the favorite
							// payload code 4. Every other payload uses 17. For example, payload 3
							// gives code 17 with the end point as pointToSend.
							if (this.payload == 4) {
								super.app2.requestCode = 6;
							} else {
								super.app2.requestCode = 17;
								Place point = null;
								switch (this.payload) {
									case 1:
										if (GpsReceiver.getInstance().hasFix()) {
											point = GpsReceiver.getInstance().createFix();
										}
										break;
									case 2:
										point = super.app2.routeModel.getCenter();
										break;
									case 3:
										point = super.app2.getEndPoint();
										break;
									case 5:
										super.app2.requestCode = 4;
										break;
									case 6:
										// A search result from 13, 15 or 17.
										point = super.app2.currentItem;
										break;
								}

								// pointToSend is replaced only when a point was found. For payload
								// 1 without a fix, it keeps its earlier value.
								if (point != null) {
									super.app2.pointToSend = point;
								}
							}
						} catch (Exception ignored) {
						}
					} else {
						// With no recipient, this returns before the recipient is set, before showing screen 14
						// and before the form is rebuilt.
						if (this.recipient == null) {
							return;
						}
						// The SMS recipient is the stored number with a fixed suffix appended.
						super.app2.recipient = this.recipient + ":16235";
						super.app2.sendBySms = true;

						Place point = null;
						// On the SMS branch the request code is 16, or 15 for the favorite
						// payload.
						super.app2.requestCode = 16;
						switch (this.payload) {
							case 1:
								if (GpsReceiver.getInstance().hasFix()) {
									point = GpsReceiver.getInstance().createFix();
								}
								break;
							case 2:
								point = super.app2.routeModel.getCenter();
								break;
							case 3:
								point = super.app2.getEndPoint();
								break;
							case 5:
								super.app2.requestCode = 15;
								break;
							case 6:
								point = super.app2.currentItem;
						}

						if (point != null) {
							super.app2.pointToSend = point;
						}
					}

					// After screen 14 is shown, the code below still rebuilds the form at step 8.
					router.showScreen(14, true);
			}

			// The form is rebuilt after every next or select command, even when step did not
			// change, as at step 4 with no row selected.
			form.clearChildren();
			list.clear();
			buildItems();
		} else if (command == backCommand) {
			// Returns to the caller recorded by setIndex.
			router.showScreen(index, false);
		}
	}

	/**
	 * The item is ignored. The command runs as if it came from the form.
	 */
	public final void handleCommand(Command command, BaseText item) {
		this.commandAction(command, this.form);
	}

	/**
	 * Rebuilds the current step without moving it.
	 */
	public final void refresh() {
		form.clearChildren();
		list.clear();
		this.buildItems();
	}

	/**
	 * Caller index 0 with a fix gives options 15 and step 0. Indexes 13, 15 and 17 start at step 1
	 * with payload 6 and keep the earlier options. Any index not listed changes only index and
	 * keeps the earlier step.
	 */
	public final void setIndex(int index) {
		switch (index) {
			case 0:
			case 2:
			case 9:
			case 21:
				this.options = 14;
				if (GpsReceiver.getInstance().hasFix()) {
					this.options |= 1;
				}

				this.step = 0;
				break;
			case 1:
			case 5:
				this.options = 16;
				this.payload = 5;
				this.step = 1;
				break;
			case 3:
				this.options = 8;
				this.payload = 4;
				this.channel = 1;
				this.step = 2;
				break;
			case 13:
			case 15:
			case 17:
				this.payload = 6;
				this.step = 1;
				break;
			case 19:
				this.options = 1;
				this.payload = 1;
				this.step = 1;
		}

		this.index = index;
	}
}
