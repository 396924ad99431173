/*
 * Builds the intro screen: a logo that fades in after a one-second delay, a banner image loaded
 * through Glide, and sign-up and login buttons. Button taps are passed to the host context when it
 * implements IntroFragmentListener. That listener is captured in onAttach and cleared in onDetach,
 * so taps reach the host only while the fragment is attached.
 */
package co.elvetix.loja.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import co.elvetix.loja.android.R;

import com.bumptech.glide.Glide;

public class IntroFragment extends Fragment {


	private IntroFragmentListener mListener;

	public IntroFragment() {
		// Required empty public constructor
	}

	public static IntroFragment newInstance() {
		return new IntroFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_intro, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Animation animFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fade_in);
		final ImageView logo = (ImageView) view.findViewById(R.id.imageView);

		// After 1000 ms the runnable, posted on the logo's thread, makes the logo visible and
		// starts the fade-in animation.
		logo.postDelayed(new Runnable() {
			@Override
			public void run() {
				logo.setVisibility(View.VISIBLE);
				logo.startAnimation(animFadeIn);
			}
		}, 1000);


		// Glide loads the drawable resource into the banner, and dontAnimate skips its default
		// transition.
		ImageView bannerInicio = (ImageView) view.findViewById(R.id.background);

		//Adding image loader
		Glide.with(this)
				.load(R.drawable.banner_inicio_blanco)
				.dontAnimate()
				.into(bannerInicio);

		final Button signup = (Button) view.findViewById(R.id.btn_signup);
		final Button login = (Button) view.findViewById(R.id.btn_login);

		// Both click handlers call mListener directly, so they depend on onAttach having found a
		// host that implements IntroFragmentListener.
		signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onSignUpButtonPressed();
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onLoginButtonPressed();
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof IntroFragmentListener)
			this.mListener = (IntroFragmentListener) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Implemented by the host context, which onAttach casts to this type.
	 */
	public interface IntroFragmentListener {
		void onSignUpButtonPressed();
		void onLoginButtonPressed();
	}

}
