/*
 * Builds a fixed profile screen as a support-library fragment. onCreateView inflates the doctor
 * layout, fills two text views with constant text and returns the inflated view for the host to
 * attach. The first view gets plain text. The second gets a long HTML string converted into styled
 * text, and both sit inside a scroll view so the full profile can be read on small screens. No
 * state is kept between calls, so each call rebuilds the same content.
 */
package com.dalbebex.cutisp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class DoctorActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself; passing true would attach it twice.
		View view = inflater.inflate(R.layout.doctor, container, false);

		// Views are looked up on the freshly inflated view rather than the activity, because the
		// fragment's layout is not yet part of the activity's view hierarchy at this point.
		final ScrollView sv = (ScrollView) view.findViewById(R.id.scrollView_dctr);
		final TextView tv = (TextView) view.findViewById(R.id.textView_dctr_data);
		final TextView tvadd = (TextView)view.findViewById(R.id.textView_dctr_data_add);
		
		// Set as a plain string, so any markup placed here would be shown literally instead of
		// being rendered.
		tv.setText("Dr. Arun Mehra is a National Board Certified Plastic Surgeon, specialized in aesthetic plastic surgery of face, body and hair.");
		// Html.fromHtml turns the markup into a Spanned. Each br tag becomes a line break and each
		// b tag becomes bold text, which is how the section headings and the dash-prefixed lists
		// are laid out inside a single TextView.
		tvadd.setText(Html.fromHtml(" His primary focus is hair transplantation along with expertise knowledge of body countering, breast enlargement and reduction surgery, nasal surgery and face rejuvenation including face cum neck lifts.<br><br><b>Academic curriculum</b><br><br>" +
				"Dr. Mehra has done M.B.B.S. and post graduation from well known B.J. Medical College, Ahmedabad. In the year 2002, he cleared M.Ch entrance examination and worked as an M.Ch plastic surgery " +
				"trainee at Smt. Shardaben General Hospital. In 2005, He occupied first position in M.Ch examination and rewarded with a Gold Medal for his excellence skills in plastic surgery. After honoring " +
				"with a gold medal, he joined Ganga hospital, Coimbatore for sharpening his skills in microvascular and hand surgery with latest advances in the field of trauma and reconstructive surgery.<br><br>" +
				"<b>Inspirations</b><br><br>He is inspired by the prominent teachers like Dr. Ravi Kulkarni, Dr. Anil Desai and Dr. Sunil Joshi. These great teachers showed him the path blending the art and science of plastic surgery.<br><br>" +
				"<b>Career</b><br><br>He started his career with an assistant professor in the department of burns and plastic surgery at B.J. Medical College and Civil Hospital for one and half year, where he got opportunity to work under " +
				"the guidance of honorable Dr. K.R. Nair. He proved his outstanding ability by handling complex cases of trauma, burns, reconstructive and microvascular surgeries. Then he joined Lakeview Cosmetic and Laser Surgery Centre, where he got an opportunity to learn all the types of cosmetic surgery with reputed plastic surgeon Dr. P.S. Rao." +
				"<br><br><b>Laser machines he love to work with:</b><br><br>" +
				"-Nd: YAG 1064<br>" +
				"-Pulse dye laser<br>" +
				"-IpL<br>" +
				"-Q-Switch<br>" +
				"-Nd: YAG<br>" +
				"-Er: Glass 1540<br>" +
				"-Er: YAG<br>" +
				"-Co2 laser<br>" +
				"<br><b>Memberships</b><br><br>" +
				"He is a member of Diplomate of National Board.<br><br>" +
				"<b>About dermaline</b><br><br>" +
				"The clinic was incepted on 1/03/2009 with an aim to serve the society with latest technology in the field of cosmetic plastic surgery. Dermaline is a registered clinic with all necessary legal certificates. Having modern infrastructure and knowledgeable staff, we at Dermaline maintain very high level of hygiene to secure patients from acquiring infection. We have a separate operation theater for hair transplantation. Our recovery rooms for patients are constructed to give them a feel of comfort and peace." +
				"<br><br><b>Equipments at Dermaline Cosmetic Plastic Surgery Center</b><br><br>" +
				"-Folliscope<br>" +
				"-Stereomicroscope<br>" +
				"-Carl Zeiss <br>" +
				"-Magnifying Loupesn<br>" +
				"-Heine \ufffd Magnifying Loupes<br>" +
				"-Multipara Monitor<br>" +
				"-Portable Pulse Oximeter<br>" +
				"-Anesthesia Machine with Vaporizer<br>" +
				"-Hydraulic Operation Table<br>" +
				"-Motorized Dental Chair<br>" +
				"-Micro Motor Drill<br>" +
				"-Microdermabrader<br>" +
				"-Radio Frequency Cautery<br>" +
				"-Electrocautery<br>" +
				"-Suction Machine For Liposuction<br>" +
				"-Pneumatic Tourniquet<br>" +
				"-Doppler<br>" +
				"-Fiber Optic Cable with Light Source<br>" +
				"-Nebulizer<br>" +
				"-Glucometer<br>" +
				"<br><b>Mission</b><br><br>The role of the plastic surgeon is to decide what can safely be done to improve patient\ufffds appearance or to correct their deformities. Our overriding goal is to produce excellent quality surgical results and offer the level of care and attention that our patients expect and deserve. The mission in which Dermaline is focused is to create an awareness regarding plastic surgery amongst the lay people and medical fraternity also. We are committed to enlighten the truth and remove the clouds of misbelief related to plastic and cosmetic surgery."));

		// Shows the vertical scroll bar so the reader can tell the long text continues below the
		// visible area.
		sv.setVerticalScrollBarEnabled(true);
		return view;
	}

}
