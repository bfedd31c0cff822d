/*
 * Shows the details of one company, read from a JSON text passed in as a fragment argument.
 * onAttach gets the application's Global object and two string resources, and onCreate reads the
 * JSON argument. onCreateView inflates the layout and parses the JSON. It geocodes the "indirizzo"
 * value to put a marker on a map fragment held by the activity, then fills the labelled fields. A
 * "version" string resource equal to "pro" chooses between two modes: full data with call, contact
 * and email actions, or taps on fields and map that open UpgradeActivity. The close buttons hide a
 * layout owned by the activity and ask MainActivity to clear this fragment, an ad fragment and the
 * map fragment.
 */
package com.dormevel.android.app;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dormevel.android.app.components.TextViewItalic;
import com.dormevel.android.app.components.TextViewItalicBold;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing the details of a company.
 * Use the {@link ResultSearchDettFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ResultSearchDettFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_RES_DETT_AZIENDA = "param1";

    /**
     * Raw JSON report, copied from the arguments bundle in onCreate and parsed again in
     * onCreateView; it stays null when the fragment was built without arguments.
     */
    private String resDettAzienda;

    /**
     * Both values are loaded from string resources in onAttach, before any view is created.
     */
    private String apiEndpoint;
    private String apiAuth;

    /**
     * onButtonPressed forwards events only while this is non-null, and onDetach resets it to null.
     */
    private OnFragmentInteractionListener mListener;
    private ImageButton btnGoHome;
    private ImageView imgChiudiDett;
    private ImageView imageGotoPremiumDett;
    private ImageView imageGotoPremiumSblocca1;
    private ImageView imageGoPortal1;
    private LinearLayout layoutMappa;
    private RelativeLayout layoutCoverMappa;
    /**
     * Set in onAttach from the application context; onCreateView reads configuration values
     * through it, which relies on the fragment being attached before its view is created.
     */
    private Global global = null;
    private ImageView btnUpgrade;
    private RelativeLayout relLayoutMediaDett;
    /**
     * Looked up in the activity's view tree rather than in this fragment's layout, so it belongs
     * to the host screen; both close buttons make it invisible.
     */
    private LinearLayout rSecondDelay;
    /**
     * These three text views are null-checked before use, so a layout variant without them still
     * inflates and runs without error.
     */
    private TextViewItalic portalCodiceCliente;
    private TextViewItalicBold portalOffertaTxt;
    private TextViewItalic premiumPrice;

    /**
     * The framework re-creates fragments through this no-argument constructor, which is why the
     * company data travels in the arguments bundle set by newInstance rather than in constructor
     * parameters.
     */
    public ResultSearchDettFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param resDettAzienda the company's report, as JSON text.
     * @return A new instance of fragment ResultSearchDettFragment.
     */
    public static ResultSearchDettFragment newInstance(String resDettAzienda) {
        // Storing the JSON in the arguments bundle lets the framework restore it when it
        // re-creates the fragment, after which onCreate reads it back under the same key.
        ResultSearchDettFragment fragment = new ResultSearchDettFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RES_DETT_AZIENDA, resDettAzienda);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the application class to be Global; any other application class makes
        // onAttach throw ClassCastException.
        global = (Global) activity.getApplicationContext();
        Resources res = getResources();

        apiEndpoint = res.getString(R.string.endpoint);
        apiAuth = res.getString(R.string.apiauth);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, resDettAzienda keeps its null default.
        if (getArguments() != null) {
            resDettAzienda = getArguments().getString(ARG_RES_DETT_AZIENDA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Resources res = getResources();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.fragment_result_search_dett, container, false);
        btnGoHome = (ImageButton) v.findViewById(R.id.btnGoHome);
        // Searching the activity works here because onCreateView runs only after onAttach, when
        // getActivity is set.
        rSecondDelay = (LinearLayout) getActivity().findViewById(R.id.relSecondDelayLayout);

        imgChiudiDett = (ImageView) v.findViewById(R.id.imgChiudiDett);
        Geocoder geocoder = new Geocoder(v.getContext());
        // The map fragment is found through the activity's fragment manager, not as a child of
        // this fragment; the close handlers later clear it through MainActivity.
        final MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mappa);
        imageGotoPremiumDett = (ImageView) v.findViewById(R.id.imageGoPremiumDett);
        imageGotoPremiumSblocca1 = (ImageView) v.findViewById(R.id.imageGoPremiumSblocca1);
        imageGoPortal1 = (ImageView) v.findViewById(R.id.imageGoPortal1);
        layoutMappa = (LinearLayout) v.findViewById(R.id.layoutMappa);
        layoutCoverMappa = (RelativeLayout) v.findViewById(R.id.layoutCoverMappa);
        relLayoutMediaDett = (RelativeLayout) v.findViewById(R.id.relLayoutMediaDett);
        btnUpgrade = (ImageView) v.findViewById(R.id.btnUpgrade);
        portalCodiceCliente = (TextViewItalic) v.findViewById(R.id.portalCodiceCliente);
        portalOffertaTxt = (TextViewItalicBold) v.findViewById(R.id.portalOffertaTxt);
        if (portalCodiceCliente!=null) {
            portalCodiceCliente.setText(global.getCfgParam().get("mg.offerta.portale.codice"));
        }
        if (portalOffertaTxt!=null) {
            // A non-breaking space (U+00A0) is appended to the configured text, so a value "abc"
            // is shown as "abc" followed by that space.
            portalOffertaTxt.setText(global.getCfgParam().get("mg.offerta.portale.txt") + "\u00A0");
        }
        premiumPrice = (TextViewItalic) v.findViewById(R.id.premiumPrice);
        if (premiumPrice!=null) {
            premiumPrice.setText(global.getCfgParam().get("mg.premium.price"));
        }
        // If the constructor throws, obj stays null; if only the "indirizzo" key is missing,
        // JSONObject.get throws, so obj is set while indirizzo stays null.
        JSONObject obj = null;
        String indirizzo=null;
        try {
            obj = new JSONObject(resDettAzienda);
            indirizzo = obj.get("indirizzo").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The anonymous marker listener below can only capture a final local, hence this copy of
        // indirizzo.
        final String finalIndirizzo = indirizzo;

        // The media block is hidden in the pro build and shown otherwise; the same resource
        // comparison is repeated for every mode switch in this method.
        if ("pro".equals(res.getString(R.string.version))) {
            relLayoutMediaDett.setVisibility(View.GONE);
        } else {
            relLayoutMediaDett.setVisibility(View.VISIBLE);
        }

        // Starting from an empty list keeps the size check below valid when the geocoder throws
        // IOException and the assignment never happens.
        List<Address> addresses= new ArrayList<Address>();
        try {
            // The second argument limits the lookup to at most one matching address.
            addresses = geocoder.getFromLocationName(finalIndirizzo, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the first (and only requested) match is used; with no match, the map gets no marker
        // and the else branch below takes over.
        if(addresses.size() > 0) {
            double latitude= addresses.get(0).getLatitude();
            double longitude= addresses.get(0).getLongitude();

            LatLng datiMapSede = new LatLng(latitude, longitude);

            // The marker is titled "Sede" with snippet "Sede Operativa" and sits at the geocoded
            // coordinates.
            GoogleMap map= mapFragment.getMap();
            map.addMarker(new MarkerOptions()
                    .position(datiMapSede)
                    .title("Sede")
                    .snippet("Sede Operativa"));

            // The camera first jumps to zoom 15 on the address, then animates out to zoom 10 over
            // 2000 ms, so the view starts close and pulls back; the null callback means no
            // completion notice is wanted.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(datiMapSede, 15));
            map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);

            // In pro, a marker tap opens the address in an external maps app; in the free build,
            // the map cover leads to the upgrade screen instead.
            if ("pro".equals(res.getString(R.string.version))) {
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        Log.d("maps", "hai cliccato sulla marker 1");
                        // The query is a geo URI with 0,0 coordinates and the encoded address as a
                        // search term, so the receiving maps app looks up the address text, not a point.
                        String uri = String.format(Locale.ITALIAN, "geo:0,0?q=%s", Uri.encode(finalIndirizzo));
                        // If no installed app handles geo URIs, startActivity throws
                        // ActivityNotFoundException.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(intent);
                        return false; // se false, torna comunque lo zoom di Android standard
                    }
                });
            } else {
                // se NON è PRO, abilito il click sul bottone per il passaggio a PRO
                layoutCoverMappa.setOnTouchListener(null);
                // Clearing the touch listener first means no earlier touch handler can consume the
                // events before this click listener sees them.
                layoutCoverMappa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(v.getContext(), UpgradeActivity.class);
                        // The upgrade screen is started with request code 0.
                        startActivityForResult(myIntent, 0);
                    }
                });
            }
        } else {
            // indirizzo non trovato: il click sulla mappa porta all'upgrade
            layoutCoverMappa.setOnTouchListener(null);
            // This branch runs when the geocoder found nothing or threw IOException, so even the
            // pro build then shows no marker and sends map taps to the upgrade screen.
            layoutCoverMappa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(v.getContext(), UpgradeActivity.class);
                    startActivityForResult(myIntent, 0);
                }
            });
        }

        // The home button and the close image run the same steps in the same order: hide the
        // activity's layout, then clear this fragment, the ad fragment and the map fragment
        // through MainActivity.
        btnGoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE hides the layout but keeps its space, unlike GONE.
                rSecondDelay.setVisibility(View.INVISIBLE);

                // le varie istruzioni che seguono servono per azzerare i fragment
                // precedentemente utilizzati e quindi non necessari ai fini dell'uso
                // dell'applicazione in oggetto
                ((MainActivity) getActivity()).clearFragment(ResultSearchDettFragment.this, true);
                // The ad fragment is looked up in the activity's fragment manager at click time;
                // the cast fails if the fragment with that id is of another class.
                AdFragment4 adFrag = (AdFragment4) getFragmentManager().findFragmentById(R.id.adFragmentDett);
                ((MainActivity) getActivity()).clearFragment(adFrag, true);
                ((MainActivity) getActivity()).clearFragment(mapFragment, true);
            }
        });

        // Same teardown as the home button above.
        imgChiudiDett.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rSecondDelay.setVisibility(View.INVISIBLE);

                // le varie istruzioni che seguono servono per azzerare i fragment
                // precedentemente utilizzati e quindi non necessari ai fini dell'uso
                // dell'applicazione in oggetto
                ((MainActivity) getActivity()).clearFragment(ResultSearchDettFragment.this, true);
                AdFragment4 adFrag = (AdFragment4) getFragmentManager().findFragmentById(R.id.adFragmentDett);
                ((MainActivity) getActivity()).clearFragment(adFrag, true);
                ((MainActivity) getActivity()).clearFragment(mapFragment, true);
            }
        });

        // This image opens the upgrade screen in both builds.
        imageGotoPremiumDett.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), UpgradeActivity.class);
                startActivityForResult(myIntent, 0);
            }
        });

        // In the free build this image opens the upgrade screen; in pro it is removed from the
        // layout with GONE.
        if (!"pro".equals(res.getString(R.string.version))) {
            imageGotoPremiumSblocca1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(v.getContext(), UpgradeActivity.class);
                    startActivityForResult(myIntent, 0);
                }
            });
        } else {
            imageGotoPremiumSblocca1.setVisibility(View.GONE);
        }

        // Opens PortalActivity with request code 0 in both builds.
        imageGoPortal1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), PortalActivity.class);
                startActivityForResult(myIntent, 0);
            }
        });

        try {
            // JSONObject.get throws JSONException for a missing key, which jumps to the catch at
            // the end and skips every later field and listener; the company name is set only when
            // non-empty and otherwise keeps the layout's own text.
            if (!"".equals(obj.get("denom").toString())) {
                TextView txtDenomAzienda = (TextView) v.findViewById(R.id.textDenomAzienda);
                txtDenomAzienda.setText(obj.get("denom").toString());
            }

            TextView txtForma = (TextView) v.findViewById(R.id.textForma);
            // For {"formaLegale":"SRL"} the view shows SRL; for {"formaLegale":""} it shows the
            // placeholder "DATO NON DISPONIBILE"; a JSON null prints as the text "null", since
            // only the empty string counts as missing.
            if (!"".equals(obj.get("formaLegale").toString())) {
                txtForma.setText(obj.get("formaLegale").toString());
            } else {
                txtForma.setText("DATO NON DISPONIBILE");
            }

            TextView txtProvincia = (TextView) v.findViewById(R.id.textProvincia);
            if (!"".equals(obj.get("provSigla").toString())) {
                txtProvincia.setText(obj.get("provSigla").toString());
            } else {
                txtProvincia.setText("DATO NON DISPONIBILE");
            }

            TextView txtRea = (TextView) v.findViewById(R.id.textRea);
            if (!"".equals(obj.get("rea").toString())) {
                txtRea.setText(obj.get("rea").toString());
            } else {
                txtRea.setText("DATO NON DISPONIBILE");
            }

            TextView txtProvcciaa = (TextView) v.findViewById(R.id.textProvcciaa);
            if (!"".equals(obj.get("provcciaa").toString())) {
                txtProvcciaa.setText(obj.get("provcciaa").toString());
            } else {
                txtProvcciaa.setText("DATO NON DISPONIBILE");
            }

            TextView txtAteco = (TextView) v.findViewById(R.id.textAteco);
            if (!"".equals(obj.get("ateco").toString())) {
                txtAteco.setText(obj.get("ateco").toString());
            } else {
                txtAteco.setText("DATO NON DISPONIBILE");
            }

            // These views are looked up before the branch because both the pro and free paths use
            // them.
            TextView txtIndirizzo = (TextView) v.findViewById(R.id.textIndirizzo);
            TextView textCitta = (TextView) v.findViewById(R.id.textCitta);
            TextView textCodFiscale = (TextView) v.findViewById(R.id.textCodFiscale);
            TextView textPartIva = (TextView) v.findViewById(R.id.textPartIva);
            TextView textDipendenti = (TextView) v.findViewById(R.id.textDipendenti);
            TextView textFatturato = (TextView) v.findViewById(R.id.textFatturato);
            TextView textTelefono = (TextView) v.findViewById(R.id.textTelefono);
            TextView textEmail = (TextView) v.findViewById(R.id.textEmail);

            LinearLayout layoutIndirizzo = (LinearLayout) v.findViewById(R.id.layoutIndirizzo);
            LinearLayout layoutCitta = (LinearLayout) v.findViewById(R.id.layoutCitta);
            LinearLayout layoutCodFisc = (LinearLayout) v.findViewById(R.id.layoutCodFisc);
            LinearLayout layoutPartIva = (LinearLayout) v.findViewById(R.id.layoutPartIva);
            LinearLayout layoutDipendenti = (LinearLayout) v.findViewById(R.id.layoutDipendenti);
            LinearLayout layoutFatturato = (LinearLayout) v.findViewById(R.id.layoutFatturato);
            LinearLayout layoutTelefono = (LinearLayout) v.findViewById(R.id.layoutTelefono);
            LinearLayout layoutEmail = (LinearLayout) v.findViewById(R.id.layoutEmail);
            LinearLayout layoutInterlineaFree = (LinearLayout) v.findViewById(R.id.layoutInterlineaFree);
            LinearLayout layoutInterlineaFreeBottom = (LinearLayout) v.findViewById(R.id.layoutInterlineaBottomFree);

            ImageView imgCallTel = (ImageView) v.findViewById(R.id.callTel);
            ImageView imgSaveContact = (ImageView) v.findViewById(R.id.saveContact);
            ImageView imgSendEmail = (ImageView) v.findViewById(R.id.sendEmail);

            // In modalità PRO mostro i dati completi
            if ("pro".equals(res.getString(R.string.version))) {

                // annullo il colore di background per renderlo trasparente
                layoutIndirizzo.setBackgroundColor(v.getResources().getColor(android.R.color.transparent));
                layoutCitta.setBackgroundColor(v.getResources().getColor(android.R.color.transparent));
                layoutCodFisc.setBackgroundColor(v.getResources().getColor(android.R.color.transparent));
                layoutPartIva.setBackgroundColor(v.getResources().getColor(android.R.color.transparent));
                layoutDipendenti.setBackgroundColor(v.getResources().getColor(android.R.color.transparent));
                layoutFatturato.setBackgroundColor(v.getResources().getColor(android.R.color.transparent));
                layoutTelefono.setBackgroundColor(v.getResources().getColor(android.R.color.transparent));
                layoutEmail.setBackgroundColor(v.getResources().getColor(android.R.color.transparent));

                // The bottom separator also loses its background colour in pro, and the free-only
                // separator below is removed.
                layoutInterlineaFreeBottom.setBackgroundColor(v.getResources().getColor(android.R.color.transparent));

                layoutInterlineaFree.setVisibility(View.GONE);

                // Each pro field follows the same pattern: the label turns marrone and the value
                // black. A non-empty value is shown with the blue line and dot drawables. An empty
                // value shows the placeholder with the "passa" dot and leaves the line as the
                // layout defines it.
                ImageView imgIndirizzoLinea = (ImageView) v.findViewById(R.id.imgIndirizzoLinea);
                ImageView imgIndirizzoPalletta = (ImageView) v.findViewById(R.id.imgIndirizzoPalletta);
                TextView lblIndirizzo = (TextView) v.findViewById(R.id.lblIndirizzo);
                lblIndirizzo.setTextColor(getResources().getColor(R.color.marrone));
                txtIndirizzo.setTextColor(getResources().getColor(R.color.black));
                if (!"".equals(obj.get("indirizzo").toString())) {
                    txtIndirizzo.setText(obj.get("indirizzo").toString());
                    imgIndirizzoLinea.setBackgroundResource(R.drawable.dettaglio_linea_solo_blu);
                    imgIndirizzoPalletta.setImageResource(R.drawable.dettaglio_palletta_solo_blu);
                } else {
                    txtIndirizzo.setText("DATO NON DISPONIBILE");
                    imgIndirizzoPalletta.setImageResource(R.drawable.dettaglio_palletta_passa);
                }

                ImageView imgCittaLinea = (ImageView) v.findViewById(R.id.imgCittaLinea);
                ImageView imgCittaPalletta = (ImageView) v.findViewById(R.id.imgCittaPalletta);
                TextView lblCitta = (TextView) v.findViewById(R.id.lblCitta);
                lblCitta.setTextColor(getResources().getColor(R.color.marrone));
                textCitta.setTextColor(getResources().getColor(R.color.black));
                if (!"".equals(obj.get("citta").toString())) {
                    textCitta.setText(obj.get("citta").toString());
                    imgCittaLinea.setBackgroundResource(R.drawable.dettaglio_linea_solo_blu);
                    imgCittaPalletta.setImageResource(R.drawable.dettaglio_palletta_solo_blu);
                } else {
                    textCitta.setText("DATO NON DISPONIBILE");
                    imgCittaPalletta.setImageResource(R.drawable.dettaglio_palletta_passa);
                }

                ImageView imgCodFiscLinea = (ImageView) v.findViewById(R.id.imgCodFiscLinea);
                ImageView imgCodFiscPalletta = (ImageView) v.findViewById(R.id.imgCodFiscPalletta);
                TextView lblCodFiscale = (TextView) v.findViewById(R.id.lblCodFiscale);
                lblCodFiscale.setTextColor(getResources().getColor(R.color.marrone));
                textCodFiscale.setTextColor(getResources().getColor(R.color.black));
                if (!"".equals(obj.get("cf").toString())) {
                    textCodFiscale.setText(obj.get("cf").toString());
                    imgCodFiscLinea.setBackgroundResource(R.drawable.dettaglio_linea_solo_blu);
                    imgCodFiscPalletta.setImageResource(R.drawable.dettaglio_palletta_solo_blu);
                } else {
                    textCodFiscale.setText("DATO NON DISPONIBILE");
                    imgCodFiscPalletta.setImageResource(R.drawable.dettaglio_palletta_passa);
                }

                ImageView imgPartIvaLinea = (ImageView) v.findViewById(R.id.imgPartIvaLinea);
                ImageView imgPartIvaPalletta = (ImageView) v.findViewById(R.id.imgPartIvaPalletta);
                TextView lblPartIva = (TextView) v.findViewById(R.id.lblPartIva);
                lblPartIva.setTextColor(getResources().getColor(R.color.marrone));
                textPartIva.setTextColor(getResources().getColor(R.color.black));
                if (!"".equals(obj.get("piva").toString())) {
                    textPartIva.setText(obj.get("piva").toString());
                    imgPartIvaLinea.setBackgroundResource(R.drawable.dettaglio_linea_solo_blu);
                    imgPartIvaPalletta.setImageResource(R.drawable.dettaglio_palletta_solo_blu);
                } else {
                    textPartIva.setText("DATO NON DISPONIBILE");
                    imgPartIvaPalletta.setImageResource(R.drawable.dettaglio_palletta_passa);
                }

                ImageView imgDipendentiLinea = (ImageView) v.findViewById(R.id.imgDipendentiLinea);
                ImageView imgDipendentiPalletta = (ImageView) v.findViewById(R.id.imgDipendentiPalletta);
                TextView lblDipendenti = (TextView) v.findViewById(R.id.lblDipendenti);
                lblDipendenti.setTextColor(getResources().getColor(R.color.marrone));
                textDipendenti.setTextColor(getResources().getColor(R.color.black));
                if (!"".equals(obj.get("dipendenti").toString())) {
                    textDipendenti.setText(obj.get("dipendenti").toString());
                    imgDipendentiLinea.setBackgroundResource(R.drawable.dettaglio_linea_solo_blu);
                    imgDipendentiPalletta.setImageResource(R.drawable.dettaglio_palletta_solo_blu);
                } else {
                    textDipendenti.setText("DATO NON DISPONIBILE");
                    imgDipendentiPalletta.setImageResource(R.drawable.dettaglio_palletta_passa);
                }

                ImageView imgFatturatoLinea = (ImageView) v.findViewById(R.id.imgFatturatoLinea);
                ImageView imgFatturatoPalletta = (ImageView) v.findViewById(R.id.imgFatturatoPalletta);
                TextView lblFatturato = (TextView) v.findViewById(R.id.lblFatturato);
                lblFatturato.setTextColor(getResources().getColor(R.color.marrone));
                textFatturato.setTextColor(getResources().getColor(R.color.black));
                if (!"".equals(obj.get("fatturato").toString())) {
                    textFatturato.setText(obj.get("fatturato").toString());
                    imgFatturatoLinea.setBackgroundResource(R.drawable.dettaglio_linea_solo_blu);
                    imgFatturatoPalletta.setImageResource(R.drawable.dettaglio_palletta_solo_blu);
                } else {
                    textFatturato.setText("DATO NON DISPONIBILE");
                    imgFatturatoPalletta.setImageResource(R.drawable.dettaglio_palletta_passa);
                }

                ImageView imgTelefonoLinea = (ImageView) v.findViewById(R.id.imgTelefonoLinea);
                ImageView imgTelefonoPalletta = (ImageView) v.findViewById(R.id.imgTelefonoPalletta);
                TextView lblTelefono = (TextView) v.findViewById(R.id.lblTelefono);
                lblTelefono.setTextColor(getResources().getColor(R.color.marrone));
                textTelefono.setTextColor(getResources().getColor(R.color.black));

                // These finals are captured by the call, contact and email listeners; reading them
                // here also means a missing "email" or "denom" key throws before any phone view is
                // filled.
                final String vTelForEvents = obj.get("telefono").toString();
                final String vEmailForEvents = obj.get("email").toString();
                final String vDenomForEvents = obj.get("denom").toString();
                if (!"".equals(obj.get("telefono").toString())) {
                    textTelefono.setText(obj.get("telefono").toString());
                    imgTelefonoLinea.setBackgroundResource(R.drawable.dettaglio_linea_solo_blu);
                    imgTelefonoPalletta.setImageResource(R.drawable.dettaglio_palletta_solo_blu);
                    // ACTION_CALL places the call directly instead of opening the dialer, which
                    // needs the CALL_PHONE permission at run time.
                    imgCallTel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + vTelForEvents));
                            startActivity(intent);
                        }
                    });
                    imgSaveContact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // SHOW_OR_CREATE_CONTACT with a tel: URI asks the contacts app to show
                            // a contact with that number or to create one, named after the
                            // company.
                            Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + vTelForEvents));
                            intent.putExtra(ContactsContract.Intents.Insert.NAME, vDenomForEvents);

                            // The email extra is added only when the report has a non-empty email,
                            // so an empty address never pre-fills the new contact.
                            if (!"".equals(vEmailForEvents)) {
                                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, vEmailForEvents);
                            }

                            // EXTRA_FORCE_CREATE skips the confirmation prompt and goes straight
                            // to creating the contact when no match exists.
                            intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
                            startActivity(intent);
                        }
                    });
                } else {
                    textTelefono.setText("DATO NON DISPONIBILE");
                    imgTelefonoPalletta.setImageResource(R.drawable.dettaglio_palletta_passa);
                    // Without a phone number, both icons switch to their inactive drawables and no
                    // click listener is attached here.
                    imgCallTel.setImageDrawable(getResources().getDrawable(R.drawable.telefona_giu_inattivo));
                    imgSaveContact.setImageDrawable(getResources().getDrawable(R.drawable.metti_in_rubrica_inattivo));
                }

                ImageView imgEmailLinea = (ImageView) v.findViewById(R.id.imgEmailLinea);
                ImageView imgEmailPalletta = (ImageView) v.findViewById(R.id.imgEmailPalletta);
                TextView lblEmail = (TextView) v.findViewById(R.id.lblEmail);
                lblEmail.setTextColor(getResources().getColor(R.color.marrone));
                textEmail.setTextColor(getResources().getColor(R.color.black));
                if (!"".equals(obj.get("email").toString())) {
                    textEmail.setText(obj.get("email").toString());
                    imgEmailLinea.setBackgroundResource(R.drawable.dettaglio_linea_solo_blu);
                    imgEmailPalletta.setImageResource(R.drawable.dettaglio_palletta_solo_blu);
                    imgSendEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uri.fromParts builds a mailto: URI with the address encoded, and
                            // ACTION_SENDTO limits the handlers to email apps; the chooser makes
                            // the user pick one each time.
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto",vEmailForEvents, null));
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Email by DormeVel");
                            startActivity(Intent.createChooser(emailIntent, "Invia e-mail..."));
                        }
                    });

                } else {
                    textEmail.setText("DATO NON DISPONIBILE");
                    imgEmailPalletta.setImageResource(R.drawable.dettaglio_palletta_passa);
                    // Without an email, the send icon shows as inactive and gets no listener.
                    imgSendEmail.setImageDrawable(getResources().getDrawable(R.drawable.scrivi_una_mail_inattivo));
                }
            }
            // Se sono in FREE, è possibile fare l'upgrade di ogni valore in valore completo semplicemente cliccandoci sopra
            else {
                // In the free build the values are not filled from the JSON; each of the eight
                // value views instead opens the upgrade screen through openUpgradeActivity.
                txtIndirizzo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUpgradeActivity(v);
                    }
                });
                textCitta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUpgradeActivity(v);
                    }
                });
                textCodFiscale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUpgradeActivity(v);
                    }
                });
                textPartIva.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUpgradeActivity(v);
                    }
                });
                textDipendenti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUpgradeActivity(v);
                    }
                });
                textFatturato.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUpgradeActivity(v);
                    }
                });
                textTelefono.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUpgradeActivity(v);
                    }
                });
                textEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUpgradeActivity(v);
                    }
                });
                // The free build shows all three action icons as inactive and attaches no
                // listeners to them.
                imgCallTel.setImageDrawable(getResources().getDrawable(R.drawable.telefona_giu_inattivo));
                imgSaveContact.setImageDrawable(getResources().getDrawable(R.drawable.metti_in_rubrica_inattivo));
                imgSendEmail.setImageDrawable(getResources().getDrawable(R.drawable.scrivi_una_mail_inattivo));

                // Sends an analytics event first, then opens the store page whose URL comes from
                // the market_url_pro string resource.
                btnUpgrade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tracking click event business..
                        Global global = (Global) getActivity().getApplicationContext();
                        // The Global is fetched again at click time through the activity,
                        // shadowing the field of the same name.
                        Tracker t = global.getTracker(Global.TrackerName.APP_TRACKER);
                        // The event has category "Portal", action "updateToPro" and an empty
                        // label.
                        t.send(new HitBuilders.EventBuilder().setCategory("Portal").setAction("updateToPro").setLabel("").build());
                        // End tracking
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(res.getString(R.string.market_url_pro))); // apro la pagina di Google Store per il download dell'app PRO
                        startActivity(intent);
                    }
                });
            }

        } catch (JSONException e) {
            // Views filled before a missing key stay filled; everything after it keeps its layout
            // defaults and gets no listeners.
            e.printStackTrace();
        }

        // The view is returned even when parsing or a key lookup failed, so the screen appears
        // with whatever was filled in.
        return v;
    }

    /**
     * Forwards the Uri to the host's listener only when one is set; after onDetach the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach releases the reference to the host.
        mListener = null;
    }

    /**
     * nextAnim is the animator resource id that the fragment transaction passes in for its custom
     * animation.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // A transaction without custom animations passes 0: there is no animator to load.
        if (nextAnim == 0) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        // The inflated animator is returned to the framework to run the transition, and its end
        // listener resets Global's back-started flag to false.
        Animator anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is cleared only when this custom animation finishes, never in the
                // nextAnim == 0 path above.
                Log.d("SEARCHDETTFRAGMENT", "Animation ended.");
                ((Global) getActivity().getApplicationContext()).setBackStarted(false);
            }
        });
        return anim;
    }

    /**
     * Shared by the free-mode value views; it matches the inline upgrade listeners, including
     * request code 0.
     */
    private void openUpgradeActivity(View v) {
        Intent myIntent = new Intent(v.getContext(), UpgradeActivity.class);
        startActivityForResult(myIntent, 0);
    }

    /**
     * Listener for interaction events of this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri that onButtonPressed forwards.
         */
        public void onFragmentInteraction(Uri uri);
    }

}
