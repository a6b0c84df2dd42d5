/*
 * Shows a list of saved accounts and lets the user pick one or, in edit mode, delete entries,
 * reporting results through UserSelectListener and AccountCountListener. The caller supplies the
 * content view. onContentChanged then hides the inherited OK/Cancel buttons, finds the edit button
 * and the list, and attaches a UserAdapter backed by the users list. That list is the one data
 * source shared by the adapter, the item click handler and the delete handler, so it is filled
 * with addUsers and redrawn through refreshList. Edit mode decides whether rows show a delete
 * icon.
 */
package com.zaltatro.game.sdk.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.sdk.api.common.User;
import com.zaltatro.game.sdk.core.UserManager;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;

import java.util.ArrayList;

public class AccountListDialog extends BaseDialog2 {
	private Context context = null;
	private ListView userListView;
	private UserAdapter userAdapter = null;
	private LayoutInflater inflater;
	private boolean editMode = false;
	private String currentNickname = null;
	/**
	 * Indexed by list position; the adapter, item clicks and delete tags all rely on this order.
	 */
	private ArrayList<User> users = new ArrayList<User>();
	public Button editButton;
	private UserSelectListener userSelectListener;
	private AccountCountListener countListener;

	public AccountListDialog(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Requires onContentChanged to have run, since the adapter is created there.
	 */
	public void refreshList() {

		userAdapter.notifyDataSetInvalidated();
	}

	public void setCountListener(AccountCountListener listener) {
		this.countListener = listener;
	}

	public void setUserSelectListener(UserSelectListener userSelectListener) {
		this.userSelectListener = userSelectListener;
	}

	/**
	 * Does not redraw rows; the new mode shows up the next time the adapter rebuilds its views.
	 * Needs editButton, so call it only after the content is set.
	 */
	public void setEditMode(Boolean editMode) {

		this.editMode = editMode;
		int id = ResourceUtils.getDrawableId(context,
				"kg_recharge_account_bg_pressed");
		Drawable selectImagebackgroud = context.getResources().getDrawable(id);
		editButton.setBackgroundDrawable(selectImagebackgroud);
	}

	public void setCurrentNickname(String nickname) {
		this.currentNickname = nickname;
	}

	/**
	 * Null or empty input is ignored. Entries are appended after existing ones, and duplicates are
	 * kept.
	 */
	public void addUsers(ArrayList<User> users) {
		if (users == null || users.size() <= 0)
			return;
		this.users.addAll(users);
	}

	public void clearUsers() {
		if (this.users == null)
			return;
		this.users.clear();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		setOkVisible(false);
		setCancelVisible(false);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		editButton = (Button) findViewById(ResourceUtils.getId(context,
				"kg_all_user_but"));
		userListView = (ListView) findViewById(ResourceUtils.getId(context,
				"kg_all_user_list"));
		// Only the list view is checked, but the edit button is used right after without a check,
		// so the layout must contain both.
		if (userListView == null)
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.kg_all_user_list'");
		editButton.setOnClickListener(editClickListener);
		userAdapter = new UserAdapter();
		userListView.setAdapter(userAdapter);
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a select listener, a tap does nothing and the dialog stays open.
				if (userSelectListener != null) {
					userSelectListener.onUserSelected(users.get(position));
					dismiss();
				}
			}
		});
	}

	class UserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int i) {
			return users.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// Recycles rows through a ViewHolder stored in the row's tag, so the three child
			// lookups happen only when a row is first inflated.
			ViewHolder holder = null;
			if (view == null) {
				View v = inflater.inflate(ResourceUtils
						.getLayoutId(context, "kg_all_user_item"), null);
				holder = new ViewHolder();
				holder.nameText = (TextView) v.findViewById(ResourceUtils.getId(
						context, "kg_all_user_text"));
				holder.deleteButton = (ImageView) v.findViewById(ResourceUtils
						.getId(context, "kg_all_user_del_button"));
				holder.markImage = (ImageView) v.findViewById(ResourceUtils.getId(
						context, "kg_all_user_mark"));
				v.setTag(holder);
				view = v;
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.nameText.setText(users.get(position).getNickName());
			// The check mark is shown only on the row whose nickname equals currentNickname; with
			// no current nickname every mark is hidden. INVISIBLE keeps the mark's space, so names
			// stay aligned.
			if (!TextUtils.isEmpty(currentNickname)) {
				if (users.get(position).getNickName().equals(currentNickname)) {
					holder.markImage.setVisibility(View.VISIBLE);
				} else {
					holder.markImage.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.markImage.setVisibility(View.INVISIBLE);
			}
			// The position is stored on the delete icon because one shared listener serves every
			// row and reads it back to know which user to remove.
			holder.deleteButton.setTag(Integer.valueOf(position));
			holder.deleteButton.setOnClickListener(deleteClickListener);
			// In edit mode the delete icon takes the left side, so the name drops its 9dp indent.
			if (editMode) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.nameText.setPadding(
						SignUtil.dpToPx(context, 0f), 0, 0, 0);
			} else {
				holder.deleteButton.setVisibility(View.GONE);
				holder.nameText.setPadding(
						SignUtil.dpToPx(context, 9f), 0, 0, 0);
			}
			return view;
		}

		class ViewHolder {
			ImageView deleteButton;
			TextView nameText;
			ImageView markImage;
		}

	}

	private View.OnClickListener editClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles edit mode and swaps the edit button background: the pressed image when
			// leaving edit mode, the plain image when entering it. It then redraws rows so delete
			// icons appear or vanish.
			if (AccountListDialog.this.editMode) {
				AccountListDialog.this.editMode = false;
				int id = ResourceUtils.getDrawableId(context,
						"kg_recharge_account_bg_pressed");
				Drawable selectImagebackgroud = context.getResources()
						.getDrawable(id);
				editButton.setBackgroundDrawable(selectImagebackgroud);
				AccountListDialog.this.refreshList();
			} else {
				AccountListDialog.this.editMode = true;
				int id = ResourceUtils.getDrawableId(context,
						"kg_recharge_account_bg");
				Drawable selectImagebackgroud = context.getResources()
						.getDrawable(id);
				editButton.setBackgroundDrawable(selectImagebackgroud);
				AccountListDialog.this.refreshList();
			}

		}

	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Deletes the stored user first, then removes it from the local list and refreshes.
			// For example, with two accounts, deleting row 1 reports count 1 with that row's
			// nickname. Deleting the last remaining one dismisses the dialog before reporting 0.
			Object tag = v.getTag();
			if (tag != null) {
				int i = (Integer) tag;
				User user = users.get(i);
				UserManager.getInstance().deleteUser(user);
				users.remove(i);
				userAdapter.notifyDataSetChanged();
				if (countListener != null) {
					if (users.size() == 0) {
						dismiss();
						countListener.onCountChanged(0, user.getNickName());
					} else {
						countListener.onCountChanged(users.size(),
								user.getNickName());
					}
				}
			}
		}
	};

	public interface AccountCountListener {
		public void onCountChanged(int count, String nickname);
	}

	public interface UserSelectListener {
		public void onUserSelected(User user);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the window background transparent, so only the layout's own drawables show around
		// the content.
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
	}
}
