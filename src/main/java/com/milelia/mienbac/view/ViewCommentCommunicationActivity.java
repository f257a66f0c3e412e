package com.milelia.mienbac.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.milelia.mienbac.R;
import com.milelia.mienbac.adapter.CommentCommunicationAdapter;
import com.milelia.mienbac.base.BaseActivity;
import com.milelia.mienbac.control.Controller;
import com.milelia.mienbac.model.CommentCommunicationModel;
import com.milelia.mienbac.utils.UtilSharedPre;

import java.util.ArrayList;

/**
 * The comments of the post whose key comes as extra "postKey", stored under
 * /comments/&lt;postKey&gt;/&lt;push key&gt;, listed live; a signed-in user adds one.
 */
public class ViewCommentCommunicationActivity extends BaseActivity {
	private ArrayList<CommentCommunicationModel> listComment = new ArrayList<>();
	private CommentCommunicationAdapter adapter = null;
	private DatabaseReference mDatabase = null;
	private EditText edtComment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_comment_communication);
		Controller.setActivitySave(this);

		RecyclerView recycleComment = (RecyclerView) findViewById(R.id.recycleComment);
		adapter = new CommentCommunicationAdapter(this, listComment);
		adapter.setOnItemClickListener(new CommentCommunicationAdapter.MyClickListener() {
			@Override
			public void onItemClick(int position, View v) {
			}
		});
		recycleComment.setLayoutManager(new LinearLayoutManager(this));
		recycleComment.setAdapter(adapter);

		mDatabase = FirebaseDatabase.getInstance().getReference("comments").child(getIntent().getStringExtra("postKey"));
		mDatabase.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				listComment.clear();
				for (DataSnapshot objSnapshot : dataSnapshot.getChildren())
					listComment.add(objSnapshot.getValue(CommentCommunicationModel.class));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Controller.getInstance().log("The read failed: " + databaseError.getCode());
			}
		});

		edtComment = (EditText) findViewById(R.id.edtComment);
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendComment();
			}
		});
	}

	public void sendComment() {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if (user == null) {
			Toast.makeText(this, getResources().getString(R.string.banCanDangNhapDeTruocNhanCongDeDAngNhap), Toast.LENGTH_LONG).show();
			return;
		}
		String content = edtComment.getText().toString().trim();
		if (content.length() == 0)
			return;
		CommentCommunicationModel comment = new CommentCommunicationModel();
		comment.setuId(user.getUid());
		comment.setNameFace(user.getDisplayName());
		comment.setImgFace(user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString());
		comment.setAddress(UtilSharedPre.loadString(this, "SETTING_LOCATION_ADDRESS_STRING", ""));
		comment.setContent(content);
		mDatabase.push().setValue(comment);
		edtComment.setText("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Controller.setActivitySave(this);
	}
}
