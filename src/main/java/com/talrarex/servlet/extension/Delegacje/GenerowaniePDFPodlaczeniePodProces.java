/*
 * Regenerates the settlement PDFs for one business-trip record and attaches them to a workflow
 * process. doPost reads proc_id, act_id and nr_delegacji from the request and loads the activity
 * context. It makes sure the general configuration is loaded, calls wygenerujPdfy, and then writes
 * the same context map back to the process and the activity. wygenerujPdfy loads the trip and its
 * document record, builds one flat placeholder map with stworzMapeDoGenerowaniaPDF, and adds the
 * route columns with dodajTraseDoMapy before each output. generatePDF replaces any earlier
 * archived document with a new one built from the template, and the reply is a JSON object with
 * success and message.
 */
package com.talrarex.servlet.extension.Delegacje;

import com.google.gson.Gson;
import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.conf.json.OgolnyConf;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_dokument;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_ilosci;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_trasa;
import com.talrarex.DelegacjeModule.util.Rozliczenie;
import com.talrarex.DelegacjeModule.util.Tools;
import com.talrarex.DelegacjeModule.util.exception.DMException;
import com.talrarex.util.documents.DocumentEventTypes;
import com.suncode.pwfl.archive.DocumentClass;
import com.suncode.pwfl.archive.DocumentClassActionService;
import com.suncode.pwfl.archive.DocumentClassService;
import com.suncode.pwfl.archive.DocumentService;
import com.suncode.pwfl.util.ServiceFactory;
import com.suncode.pwfl.workflow.activity.ActivityService;
import com.suncode.pwfl.workflow.process.ProcessService;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Every request reruns the whole generation; apart from the configuration object stored statically
 * by Configuration, nothing is kept between requests.
 */
public class GenerowaniePDFPodlaczeniePodProces extends HttpServlet {
    /**
     * Shared by the static helpers below, which log the template path, the generated doc ids and,
     * at trace level, every placeholder.
     */
    public static Logger log = Logger.getLogger(GenerowaniePDFPodlaczeniePodProces.class);

	private static final long serialVersionUID = 1L;

	@Override
	public void destroy() {
		super.destroy();
	}
	
	/**
	 * GET is handled exactly like POST, so both methods accept the same parameters and return the
	 * same JSON.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
			  doPost(request,response);
	}

	/**
	 * Any exception from the context lookup, the configuration or the generation becomes
	 * success=false with the exception message. The context is written back only when generation
	 * finished without an exception.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		log.trace("************************* GenerowaniePDFPodlaczeniePodProces Servlet ****************************");
		String jsonResponse = "";
	    Map<String,Object> response_object = new HashMap<String, Object>();

		// Parameters are used as given; typ_del is only logged, and the trip type used later comes
		// from the stored record.
		String proc_id = request.getParameter("proc_id");
		String act_id = request.getParameter("act_id");
		String typ_delegacji = request.getParameter("typ_del");
		String nr_delegacji = request.getParameter("nr_delegacji");
		log.debug("Generowania pdf rozliczenia delegacji i podłączanie pod proces " + "process_id" + proc_id + " activity_id " +  act_id + " typ delegacji " + typ_delegacji +" nr_delegacji " + nr_delegacji);

		try {
			ProcessService processService = ServiceFactory.getProcessService();
			ActivityService activityService = ServiceFactory.getActivityService();

			// Read once here; this same map object is passed to generation and later written to
			// both the process and the activity context.
			Map<String, Object> activity_map = activityService.getActivityContext(proc_id, act_id);
			

			// Configuration is loaded on the first request that finds it missing; later requests
			// reuse the stored object.
			if(Configuration.getOgolnyConf() == null) {
				OdczytKonfiguracji.odczytajConfig();
			}
			OgolnyConf conf = Configuration.getOgolnyConf();
			wygenerujPdfy(proc_id,act_id,nr_delegacji,activity_map,conf);

            // Process context is written first, then activity context, both from the map loaded
            // above.
            processService.setProcessContext(proc_id, activity_map);
            activityService.setActivityContext(proc_id, act_id, activity_map);

			response_object.put("success", true);
			response_object.put("message", "OK");
			Gson gson = new Gson();
			jsonResponse = gson.toJson(response_object);

		} catch (Exception e) {
			log.error(e.getMessage(),e);
			response_object.put("success", false);
			response_object.put("message", e.getMessage());

			Gson gson = new Gson();
			jsonResponse = gson.toJson(response_object);
		} finally {
			// This is in the finally block, so it runs on both success and failure. Content type
			// and encoding are set before getWriter, because the writer takes its encoding at that
			// point.
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			PrintWriter printWriter = response.getWriter();

			log.debug("Response: " + jsonResponse);
			
			printWriter.print(jsonResponse);
			printWriter.flush();
			printWriter.close();
		}
	}//end post

	/**
	 * Generates up to two documents: the settlement summary and the private-vehicle log card, each
	 * switched on by the value "true" under "run" in its configuration map. Throws DMException
	 * when neither is on, and a plain Exception when the trip cannot be read; the servlet reports
	 * either as a failure. New ids are stored in the trip's document record, which is saved once
	 * at the end.
	 */
	public static void wygenerujPdfy(String proc_id, String act_id, String nr_delegacji, Map<String,Object> mapa, OgolnyConf conf) throws Exception{
		Map<String,String> pdf_podstumowanie = conf.getPdf_podsumowanie_rozliczenia();
		Map<String,String> pdf_pojazd = conf.getPdf_karta_ewidencji_pojazdu();
		if ((pdf_podstumowanie != null && pdf_podstumowanie.get("run") != null && pdf_podstumowanie.get("run").equals("true"))  ||
			(pdf_pojazd != null && pdf_pojazd.get("run") != null && pdf_pojazd.get("run").equals("true")))
		{
			// A null result is treated as a read failure and stops generation before any document
			// is touched.
			DB_roz_del delegacja = Tools.readDelegation(nr_delegacji);
			if (delegacja == null) {
				throw new Exception("Nie udało się odczytać delegacji z bazy danych.");
			}
			// A missing document record is created fresh, keyed by the trip number, so the id
			// setters below have an object to fill.
			DB_roz_del_dokument dokument = Tools.readDocument(nr_delegacji);
			if (dokument == null) {
				dokument = new DB_roz_del_dokument();
				dokument.setNr_delegacji(delegacja.getNr_delegacji());
			}
			// Built once and shared by both outputs; before each output, the route columns are
			// added or overwritten for that output.
			Map<String, Object> pdf_map =stworzMapeDoGenerowaniaPDF(delegacja);
			if(pdf_podstumowanie != null && pdf_podstumowanie.get("run") != null && pdf_podstumowanie.get("run").equals("true")) {
												//get zwraca wartosc albo null jesli jej nie ma w confie
				String klasaDokumentow = pdf_podstumowanie.get("klasa_dokumentu");
				String szablonDokumentu = pdf_podstumowanie.get("nazwa_szablonu");
				String sciezka_do_szablonu = pdf_podstumowanie.get("sciezka_do_szablonu");
				// All three keys are required; if any is missing, the whole run stops before
				// anything is deleted or generated.
				if (klasaDokumentow == null || szablonDokumentu == null || sciezka_do_szablonu == null) {
					throw new DMException("Błąd odczytu nazwy szablonu.");
				}
				// An empty stored id counts as no previous document, so nothing is detached or
				// deleted.
				String poprzedni_id = null;
				if (dokument != null && dokument.getDoc_id_podsumowanie() != null && !dokument.getDoc_id_podsumowanie().equals("")) {
					poprzedni_id = dokument.getDoc_id_podsumowanie();
				}
				Map<String, Object> optionalParameters = new HashMap<String, Object>();
				optionalParameters.put("variablesMarker", "@");
				// Flags are given by position, and only the third and fifth are true; their
				// meaning lies with the PDF builder that receives them through optionalParameters.
				List<Boolean> lWhichTables = new ArrayList<Boolean>();
				lWhichTables.add(false);
				lWhichTables.add(false);
				lWhichTables.add(true);
				lWhichTables.add(false);
				lWhichTables.add(true);
				lWhichTables.add(false);
				optionalParameters.put("whichTables", lWhichTables);
				List<Boolean> lWhichHeaders = new ArrayList<Boolean>();
				lWhichHeaders.add(false);
				lWhichHeaders.add(false);
				lWhichHeaders.add(true);
				lWhichHeaders.add(false);
				lWhichHeaders.add(true);
				lWhichHeaders.add(false);
				optionalParameters.put("whichHeaders", lWhichHeaders);
				// The summary gets the full route; false means no filtering by transport.
				dodajTraseDoMapy(pdf_map,delegacja.getTrasa(),false);
				if(log.isTraceEnabled()) {
					for (String k : pdf_map.keySet()) {
						log.trace(k + " = " + pdf_map.get(k));
					}
				}

				// Passing poprzedni_id lets generatePDF remove the earlier summary before creating
				// the new one.
				long gen_doc_id=generatePDF(klasaDokumentow, sciezka_do_szablonu, szablonDokumentu, poprzedni_id,pdf_map,mapa, proc_id, act_id, optionalParameters);
				log.debug("Docid wygenerowanego podsumowania: " + gen_doc_id);

				// The id stays in memory only until saveDocument runs at the end.
				dokument.setDoc_id_podsumowanie(String.valueOf(gen_doc_id));
			}
			if (pdf_pojazd != null && pdf_pojazd.get("run") != null && pdf_pojazd.get("run").equals("true") ) {
				// Decides between generating the card and removing an old one; the check looks at
				// the full route of the trip.
				boolean czy_pojazd_prywatny = Tools.sprawdzCzyPojazdKilometrowkaNaTrasie(delegacja.getTrasa());
				//get zwraca wartosc albo null jesli jej nie ma w confie
				String klasaDokumentow = pdf_pojazd.get("klasa_dokumentu");
				String szablonDokumentu = pdf_pojazd.get("nazwa_szablonu");
				String sciezka_do_szablonu = pdf_pojazd.get("sciezka_do_szablonu");
				if (klasaDokumentow == null || szablonDokumentu == null || sciezka_do_szablonu == null) {
					throw new DMException("Błąd odczytu nazwy szablonu.");
				}
				String poprzedni_id = null;
				if (dokument != null && dokument.getDoc_id_karta_ewidencji() != null && !dokument.getDoc_id_karta_ewidencji().equals("")) {
					poprzedni_id = dokument.getDoc_id_karta_ewidencji();
				}
				// With a qualifying segment, a new card replaces the old one. Without one, any
				// earlier card is detached and deleted, so the process is not left with a stale
				// card.
				if (czy_pojazd_prywatny) {
					Map<String, Object> optionalParameters = new HashMap<String, Object>();
					optionalParameters.put("variablesMarker", "@");
					// The card uses two flag positions, with only the second one true.
					List<Boolean> lWhichTables = new ArrayList<Boolean>();
					lWhichTables.add(false);
					lWhichTables.add(true);
					optionalParameters.put("whichTables", lWhichTables);
					List<Boolean> lWhichHeaders = new ArrayList<Boolean>();
					lWhichHeaders.add(false);
					lWhichHeaders.add(true);
					optionalParameters.put("whichHeaders", lWhichHeaders);
					// Overwrites the tab_ route keys used by the summary with only the segments
					// whose transport is in the configured kilometrowka list. This must stay after
					// the summary is generated, or the summary would show the filtered route.
					dodajTraseDoMapy(pdf_map, delegacja.getTrasa(),true);
					if(log.isTraceEnabled()) {
						for (String k : pdf_map.keySet()) {
							log.trace(k + " = " + pdf_map.get(k));
						}
					}

					long gen_doc_id=generatePDF(klasaDokumentow, sciezka_do_szablonu, szablonDokumentu,poprzedni_id,pdf_map,mapa,proc_id,act_id,optionalParameters);
					log.debug("Docid wygenerowanej karty ewidencji: " + gen_doc_id);

					dokument.setDoc_id_karta_ewidencji(String.valueOf(gen_doc_id));

				} else {
					/* usuniecie jesli istnieje */

					if(poprzedni_id != null && !poprzedni_id.equals("")) {

						// Looks up the earlier card by its stored id, detaches it from this
						// process and deletes it, then clears the id so the saved record no longer
						// points to it.
						DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
						DocumentClass documentClass = documentClassService.getDocumentClass(klasaDokumentow);
						DocumentService documentService = ServiceFactory.getDocumentService();
						documentService.detachDocumentFromProcess(
								documentService.getDocument(Long.parseLong(poprzedni_id)).getId(), documentClass.getId(),
								proc_id);
						documentService.deleteDocument(
								documentService.getDocument(Long.parseLong(poprzedni_id)).getId(), documentClass.getId());
						dokument.setDoc_id_karta_ewidencji(null);
					}

				}
			}
			// Saved after both branches, so the record holds the ids set in this run, or null for
			// a removed card.
			Tools.saveDocument(dokument);

		} else {
			throw new DMException("Wyłączone generowanie pdfów.");
		}
	}


	 /**
	  * Turns the trip record into placeholder-to-value pairs whose keys must match the template
	  * variables. Per-country rows become table columns: each column is one string with the row
	  * values joined by ';', so three rows give "A;B;C". del_sum adds up the per-row allowance in
	  * PLN.
	  */
	 private static Map<String, Object> stworzMapeDoGenerowaniaPDF(DB_roz_del delegacja) {
	    Map<String, Object> pdf_map = new HashMap<String, Object>();

	    /* add elements to map, keys have to match template variables */
	    pdf_map.put("typ_del", delegacja.getTyp_delegacji());
	    pdf_map.put("nr_delegacji", delegacja.getNr_delegacji());
	    pdf_map.put("imie_nazwisko", delegacja.getImie_nazwisko());
	    pdf_map.put("cel_delegacji", delegacja.getCel_delegacji());

	    // Longer values are cut to their first 10 characters, which is the date part of an ISO
	    // date-time; shorter values and null pass through unchanged.
	    if( delegacja.getData_odjazdu() != null && delegacja.getData_odjazdu().length()>10) {
	    	pdf_map.put("data_odjazdu", delegacja.getData_odjazdu().substring(0, 10)); // zeby nie dawac godziny w formacie iso
	    } else {
	    	 pdf_map.put("data_odjazdu", delegacja.getData_odjazdu());
	    }
	    if( delegacja.getData_powrotu() != null && delegacja.getData_powrotu().length()>10) {
	    	pdf_map.put("data_powrotu", delegacja.getData_powrotu().substring(0, 10)); // zeby nie dawac godziny w formacie iso
	    } else {
	    	 pdf_map.put("data_powrotu", delegacja.getData_powrotu());
	    }

	    pdf_map.put("miasto_docelowe", delegacja.getMiasto_docelowe());
	    pdf_map.put("srodek_transportu", delegacja.getSrodek_transportu());

	    pdf_map.put("kraj_docelowy", delegacja.getKraje_docelowe());
	    // A null or empty advance date becomes an empty string rather than null.
	    if(delegacja.getData_wydania_zaliczki() != null && !delegacja.getData_wydania_zaliczki().equals("")) {
	    	if(delegacja.getData_wydania_zaliczki().length()>10) {
	    		 pdf_map.put("data_wydania_zaliczki",delegacja.getData_wydania_zaliczki().substring(0, 10));
	    	} else {
	    		 pdf_map.put("data_wydania_zaliczki",delegacja.getData_wydania_zaliczki());
	    	}
	    } else {
	    	 pdf_map.put("data_wydania_zaliczki", "");
	    }

	    // Running total across the rows; foreign rows add their converted value, and rows for the
	    // country named Polska add their amount as is.
	    Double del_sum = 0d;

	    StringBuilder kraj = new StringBuilder();
	    StringBuilder niezapewnione_doby_komunikacji_miejskiej = new StringBuilder();
	    StringBuilder niezapewnione_noclegi = new StringBuilder();
	    StringBuilder zapewnione_sniadania = new StringBuilder();
	    StringBuilder zapewnione_obiady = new StringBuilder();
	    StringBuilder zapewnione_kolacje = new StringBuilder();
	    StringBuilder niezapewnione_przejazdy_do_z_dworca = new StringBuilder();
	    StringBuilder dieta_w_walucie_kraju = new StringBuilder();
	    StringBuilder tab_wartosc_del_w_pln = new StringBuilder();
	    StringBuilder waluta = new StringBuilder();
	    StringBuilder kurs_walutowy = new StringBuilder();
	    StringBuilder data_kursu = new StringBuilder();
	    StringBuilder godziny_w_delegacji = new StringBuilder();
	    StringBuilder tab_ryczalt_za_niezapewnione = new StringBuilder();
	    StringBuilder tab_zapewnione_cal_dz = new StringBuilder();
	    StringBuilder tab_dni_w_delegacji = new StringBuilder();
	    StringBuilder tab_stawka_diety = new StringBuilder();
	    //tylko jesli kraj
	    StringBuilder tab_ryczalt_sam_pryw = new StringBuilder();
	    StringBuilder dieta_w_walucie_kraju_bez_rycz = new StringBuilder();

	    StringBuilder ilosci_diet = new StringBuilder();



	    // Rows without a country name are skipped entirely, so none of their cells are added.
	    List<DB_roz_del_ilosci> ilosci = delegacja.getIlosci();

	    for(int i = 0; i < ilosci.size(); i++) {
	    	DB_roz_del_ilosci row = ilosci.get(i);

		  	 if(row != null && row.getKraj() != null && !row.getKraj().equals("")) {

		    	kraj.append(row.getKraj());
		    	niezapewnione_doby_komunikacji_miejskiej.append(Tools.formatIlosc(row.getNiezapewnione_doby_komunikacji_miejskiej()));
		    	niezapewnione_noclegi.append(Tools.formatIlosc(row.getNiezapewnione_noclegi()));
		    	zapewnione_sniadania.append(Tools.formatIlosc(row.getZapewnione_sniadania()));
		    	zapewnione_obiady.append(Tools.formatIlosc(row.getZapewnione_obiady()));
		    	zapewnione_kolacje.append(Tools.formatIlosc(row.getZapewnione_kolacje()));
		    	niezapewnione_przejazdy_do_z_dworca.append(Tools.formatIlosc(row.getNiezapewnione_przejazdy_do_z_dworca()));
		    	dieta_w_walucie_kraju.append(Tools.formatKwota(row.getDieta_w_walucie_kraju()));
		    	dieta_w_walucie_kraju_bez_rycz.append(Tools.formatKwota(row.getDieta_w_walucie_kraju_bez_rycz()));
		    	waluta.append(Tools.returnEmptyIfNull(row.getWaluta()));

		    	// The country comparison ignores case. Foreign rows fill the rate, the rate date
		    	// and the PLN value, while the domestic row fills the private-vehicle flat rate
		    	// from the trip-level kilometrowka amount. Every builder still gets the separator
		    	// below, which keeps cells aligned by position.
		    	if( !row.getKraj().equalsIgnoreCase("Polska") ) {
		    		kurs_walutowy.append(Tools.formatKurs(row.getKurs_walutowy()));

				    // The rate date is reformatted from Tools.waluta_format to Tools.date_format.
				    // If parsing fails, the error is logged, an empty cell is written and the row
				    // continues.
				    String formated_date = "";
		    		try {
					        SimpleDateFormat sdf = new SimpleDateFormat(Tools.waluta_format);
					        Date data_waluty = sdf.parse(row.getData_kursu());
					        sdf = new SimpleDateFormat(Tools.date_format);
					        formated_date = sdf.format(data_waluty);
					    } catch (ParseException e) {
					        log.error(e.getMessage(),e);
					    }

					data_kursu.append(Tools.returnEmptyIfNull(formated_date));
					Double dieta_w_pln = Tools.wymnozenieKwotyiKursu(row.getDieta_w_walucie_kraju(), row.getKurs_walutowy());
					del_sum += dieta_w_pln;
					tab_wartosc_del_w_pln.append(Tools.formatKwota(dieta_w_pln));

				} else {
					tab_ryczalt_sam_pryw.append(Tools.formatKwota(delegacja.getKilometrowka()));
					del_sum += row.getDieta_w_walucie_kraju();
					tab_wartosc_del_w_pln.append(Tools.formatKwota(row.getDieta_w_walucie_kraju()));
				}

				godziny_w_delegacji.append(Tools.zmienMinutyNaGodziny(row.getMinuty_w_delegacji()));

				// Amounts are summed in hundredths, each rounded first: 12.35 and 7.10 become 1235
				// + 710 = 1945, written as 19.45. Null items add nothing, so a row with all three
				// null gets zero passed to formatKwota.
				long ryczalt_za_niezapewnione = 0L;
				//sumowanie rycz * 100 bo 0.00
				if (row.getRyczalt_doby_kom_miejskiej() != null) {
					ryczalt_za_niezapewnione += Math.round(row.getRyczalt_doby_kom_miejskiej() *100);
				}
				if (row.getRyczalt_noclegi() != null) {
					ryczalt_za_niezapewnione += Math.round(row.getRyczalt_noclegi() *100);
				}
				if (row.getRyczalt_przejazdy_do_z_dworca() != null) {
					ryczalt_za_niezapewnione += Math.round(row.getRyczalt_przejazdy_do_z_dworca() *100);
				}
				// jesli sa same null to sa 0 i dopiero dzielenie przez 100
				tab_ryczalt_za_niezapewnione.append(Tools.formatKwota(ryczalt_za_niezapewnione/100d));

				if (row.getCalodobowe_wyzywienie() != null) {
					// X marks a row where isTak holds for full-day board. A null value adds no
					// text, and the separator below still keeps the column aligned.
					tab_zapewnione_cal_dz.append(Tools.isTak(row.getCalodobowe_wyzywienie())?"X":""); // jesli nie to pusty string
				}

				tab_dni_w_delegacji.append(Tools.zmienMinutyNaDni(row.getMinuty_w_delegacji()));
				tab_stawka_diety.append(row.getStawka_diety());

				ilosci_diet.append(Tools.formatKwota(row.getIlosc_diet()));

				// A separator follows every row except the last list index; a builder that got no
				// value for this row still gets it, which leaves an empty cell.
				if(i < ilosci.size()-1) {
					kraj.append(";");
					niezapewnione_doby_komunikacji_miejskiej.append(";");
					niezapewnione_noclegi.append(";");
					zapewnione_sniadania.append(";");
					zapewnione_obiady.append(";");
					zapewnione_kolacje.append(";");
					niezapewnione_przejazdy_do_z_dworca.append(";");
					dieta_w_walucie_kraju.append(";");
					tab_wartosc_del_w_pln.append(";");
					waluta.append(";");
					kurs_walutowy.append(";");
					data_kursu.append(";");
					godziny_w_delegacji.append(";");
					tab_zapewnione_cal_dz.append(";");
					tab_ryczalt_za_niezapewnione.append(";");
					tab_dni_w_delegacji.append(";");
					tab_stawka_diety.append(";");

					tab_ryczalt_sam_pryw.append(";");
					dieta_w_walucie_kraju_bez_rycz.append(";");

					ilosci_diet.append(";");
				}
		    }
	    }

	    // Two keys are crossed over: tab_dieta_w_walucie_kraju receives the values without flat
	    // rates, and tab_wartosc_del_w_wal receives the full per-row allowance.
	    pdf_map.put("tab_kraj",kraj.toString());
	    pdf_map.put("tab_niezapewnione_doby_komunikacji_miejskiej", niezapewnione_doby_komunikacji_miejskiej.toString());
	    pdf_map.put("tab_niezapewnione_noclegi", niezapewnione_noclegi.toString());
	    pdf_map.put("tab_zapewnione_sniadania", zapewnione_sniadania.toString());
	    pdf_map.put("tab_zapewnione_obiady", zapewnione_obiady.toString());
	    pdf_map.put("tab_zapewnione_kolacje", zapewnione_kolacje.toString());
	    pdf_map.put("tab_niezapewnione_przejazdy_do_z_dworca", niezapewnione_przejazdy_do_z_dworca.toString());
	    pdf_map.put("tab_dieta_w_walucie_kraju", dieta_w_walucie_kraju_bez_rycz.toString());
	    pdf_map.put("tab_wartosc_del_w_wal", dieta_w_walucie_kraju.toString());
	    pdf_map.put("tab_wartosc_del_w_pln", tab_wartosc_del_w_pln.toString());
	    pdf_map.put("tab_waluta", waluta.toString());
	    pdf_map.put("tab_kurs_walutowy", kurs_walutowy.toString());
	    pdf_map.put("tab_data_kursu", data_kursu.toString());
	    pdf_map.put("tab_godziny_w_delegacji", godziny_w_delegacji.toString());
	    pdf_map.put("tab_ryczalt_za_niezapewnione", tab_ryczalt_za_niezapewnione.toString());
	    pdf_map.put("tab_zapewnione_cal_dz", tab_zapewnione_cal_dz.toString());
	    pdf_map.put("tab_dni_w_delegacji", tab_dni_w_delegacji.toString());
	    pdf_map.put("tab_stawka_diety", tab_stawka_diety.toString());

	    pdf_map.put("tab_ryczalt_sam_pryw", tab_ryczalt_sam_pryw.toString());
	    pdf_map.put("tab_ilosci_diet", ilosci_diet);

	    // Total of the per-row PLN values gathered in the loop.
	    pdf_map.put("del_sum", Tools.formatKwota(del_sum));

	    pdf_map.put("koszty_paliwa", delegacja.getKoszty_paliwa());
	    pdf_map.put("sr_lokomocji", delegacja.getSr_lokomocji());
	    pdf_map.put("marka_pojazdu", delegacja.getMarka_pojazdu());
	    pdf_map.put("nr_rejestracyjny", delegacja.getNr_rejestracyjny());
	    pdf_map.put("adres_uzytkownika_pojazdu", delegacja.getAdres_uzytkownika_pojazdu());
	    pdf_map.put("pojemnosc_silnika", Tools.formatKwota(delegacja.getPojemnosc_silnika()));
	    pdf_map.put("stawka_za_1_km", Tools.formatKurs(delegacja.getStawka_za_1_km()));

	    pdf_map.put("uwagi", delegacja.getUwagi());

	    pdf_map.put("dieta_kraj", Tools.formatKwota(delegacja.getDieta_kraj()));
	    pdf_map.put("ryczalt_srodki_miejskie_kraj", Tools.formatKwota(delegacja.getRyczalt_srodki_miejskie_kraj()));
	    pdf_map.put("ryczalt_noclegi_kraj", Tools.formatKwota(delegacja.getRyczalt_noclegi_kraj()));
	    //rodzaj == zagranica
	    if (!delegacja.getTyp_delegacji().equalsIgnoreCase("kraj")) {
	    	pdf_map.put("dieta_zagranica", Tools.formatKwota(delegacja.getDieta_zagranica()));
	    	pdf_map.put("ryczalt_srodki_miejskie_zagranica", Tools.formatKwota(delegacja.getRyczalt_srodki_miejskie_zagranica()));
	    	pdf_map.put("ryczalt_noclegi_zagranica", Tools.formatKwota(delegacja.getRyczalt_noclegi_zagranica()));

	    	pdf_map.put("ryczalt_za_przejazdy_do_z_dworca", Tools.formatKwota(delegacja.getRyczalt_za_przejazdy_do_z_dworca()));
	    } else {
	    	 pdf_map.put("dieta_zagranica", "");
	    	 pdf_map.put("ryczalt_srodki_miejskie_zagranica", "");
		     pdf_map.put("ryczalt_noclegi_zagranica", "");
		     pdf_map.put("ryczalt_za_przejazdy_do_z_dworca", "");
	    }

	    // Kilometres driven with the own vehicle are computed from the full route and rounded to
	    // two places before formatting.
	    Double suma_km_pojazd_prywatny = Rozliczenie.iloscKmPrzejechanychWlasnymPojazdem(delegacja.getTrasa());
	    pdf_map.put("suma_km_pojazd_prywatny",Tools.formatKwota(Tools.round2(suma_km_pojazd_prywatny)));
	    pdf_map.put("kilometrowka",Tools.formatKwota(delegacja.getKilometrowka()));

	    // Passed to the template as text rather than as a boolean.
	    if(delegacja.getDaty_zgodne_z_wnioskiem()) {
	    	pdf_map.put("daty_zgodne_z_wnioskiem", "zgodne z wnioskiem");
	    }else{
	    	pdf_map.put("daty_zgodne_z_wnioskiem", "niezgodne z wnioskiem");
	    }

	    return pdf_map;
	}


	/**
	 * Adds the route columns (tab_lp, places, dates, times, transport, km) to pdf_map, overwriting
	 * earlier values of these keys. With czyTylkoPrywatny, only segments whose transport is in the
	 * configured kilometrowka list are kept, in order. tab_lp counts the kept segments, so three
	 * kept segments give "1;2;3" whatever their positions in the full route, and an empty list
	 * gives empty strings.
	 */
	private static void dodajTraseDoMapy(Map<String, Object> pdf_map,List<DB_roz_del_trasa> trasa_org,boolean czyTylkoPrywatny) {
		int j = 1; /* numeracja od 1, indeksy od 0 */
		List<DB_roz_del_trasa> trasa=null;
		if(czyTylkoPrywatny) {
			// Filtered into a new list so the trip's own route list is left unchanged.
			trasa=new ArrayList<DB_roz_del_trasa>(trasa_org.size()) ;
			for(DB_roz_del_trasa i: trasa_org) {
				if(Configuration.getOgolnyConf().getKilometrowkaDla().contains(i.getSrodek_transportu()))
				{
					trasa.add(i);
				}
			}
		}else {
			trasa=trasa_org;
		}
		StringBuilder lp = new StringBuilder();
		StringBuilder wyjazd_miejscowosc = new StringBuilder();
		StringBuilder wyjazd_data = new StringBuilder();
		StringBuilder wyjazd_godzina = new StringBuilder();
		StringBuilder przyjazd_miejscowosc = new StringBuilder();
		StringBuilder przyjazd_data = new StringBuilder();
		StringBuilder przyjazd_godzina = new StringBuilder();
		StringBuilder srodek_transportu = new StringBuilder();
	    StringBuilder km = new StringBuilder();

		for(int i = 0; i < trasa.size(); i++) {
			DB_roz_del_trasa odcinek = trasa.get(i);

			lp.append(j);
			wyjazd_miejscowosc.append(odcinek.getWyjazd_miejscowosc());
			wyjazd_data.append(odcinek.getWyjazd_data());
			wyjazd_godzina.append(odcinek.getWyjazd_godzina());
			przyjazd_miejscowosc.append(odcinek.getPrzyjazd_miejscowosc());
			przyjazd_data.append(odcinek.getPrzyjazd_data());
			przyjazd_godzina.append(odcinek.getPrzyjazd_godzina());
			srodek_transportu.append(odcinek.getSrodek_transportu());
	      	km.append(Tools.formatKwota(odcinek.getKm()));

			if(i<trasa.size()-1) {
				lp.append(";");
				wyjazd_miejscowosc.append(";");
				wyjazd_data.append(";");
				wyjazd_godzina.append(";");
				przyjazd_miejscowosc.append(";");
				przyjazd_data.append(";");
				przyjazd_godzina.append(";");
				srodek_transportu.append(";");
				km.append(";");
			}
			j++;
		}

		pdf_map.put("tab_lp", lp.toString());
		pdf_map.put("tab_wyjazd_miejscowosc", wyjazd_miejscowosc.toString());
		pdf_map.put("tab_wyjazd_data", wyjazd_data.toString());
		pdf_map.put("tab_wyjazd_godzina", wyjazd_godzina.toString());
		pdf_map.put("tab_przyjazd_miejscowosc", przyjazd_miejscowosc.toString());
		pdf_map.put("tab_przyjazd_data", przyjazd_data.toString());
		pdf_map.put("tab_przyjazd_godzina", przyjazd_godzina.toString());
		pdf_map.put("tab_srodek_transportu", srodek_transportu.toString());
		pdf_map.put("tab_km", km.toString());
	}



	/**
	 * Replaces one archived document. It checks that the template file exists, removes the
	 * previous document if an id is given, and builds the PDF from the template and pdf_map. It
	 * then attaches the PDF to the process as admin at the given activity, runs the class's
	 * new-document actions and returns the new id. A missing template throws DMException before
	 * anything is deleted.
	 */
	private static long generatePDF(String klasa_dok, String sciezka_do_szablonu,String nazwa_szablonu,
									String poprzedni_id,
									Map<String, Object> pdf_map,
									Map<String, Object> process_map,
									String proc_id,
									String activity_id,
									Map<String, Object> optionalParameters
	) throws DMException, UnsupportedEncodingException {
		// Adds a trailing slash when missing, so "/tpl" with "a.docx" gives "/tpl/a.docx".
		if(!sciezka_do_szablonu.endsWith("/")) {
			sciezka_do_szablonu = sciezka_do_szablonu.concat("/");
		}
		String szablon_path = sciezka_do_szablonu + nazwa_szablonu;
		log.debug("Sciezka do szablonu: " +szablon_path);
		File file = new File(szablon_path);
		if(file.exists()) {
			/* odłączenie i usuniecie poprzedniego dokumentu jesli istnieje */
			if (poprzedni_id != null && !poprzedni_id.equals("")) {

				DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
				DocumentClass documentClass = documentClassService.getDocumentClass(klasa_dok);
				DocumentService documentService = ServiceFactory.getDocumentService();
			documentService.detachDocumentFromProcess(
					documentService.getDocument(Long.parseLong(poprzedni_id)).getId(), documentClass.getId(),
						proc_id);
				documentService.deleteDocument(documentService.getDocument(Long.parseLong(poprzedni_id)).getId(),
						documentClass.getId());
			}

			// The "@" variablesMarker and the table flags in optionalParameters go to the PDF
			// builder together with the placeholder map.
			long gen_doc_id = PrepeareDoc.createPdfAndSaveInArchive(szablon_path, klasa_dok,
				pdf_map, proc_id, optionalParameters);

			log.debug("Tworzenie pliku pdf o docId = " + gen_doc_id + ", podlaczanie do " + proc_id + " o klasie dokumentu = " + klasa_dok);

			/* PODŁACZENIE NOWO WYGENEROWANEGO PLIKU DO PROCESU*/

			DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
			DocumentClass documentClass = documentClassService.getDocumentClass(klasa_dok);
			DocumentService documentService = ServiceFactory.getDocumentService();
			// Attaching must come before the class actions, which run for a document that is
			// already in the process.
			documentService.attachDocumentToProcess(documentService.getDocument(gen_doc_id).getId(), documentClass.getId(), "admin",proc_id, activity_id);
			// Po podłączeniu dokumentu pod proces wykonywane są akcje klasy dokumentów z nim związane
			executeDocClassActionToCopyIndexes(documentService, proc_id, activity_id, gen_doc_id);
			return gen_doc_id;
		} else {
			throw new DMException("Brak szablonu potrzebnego do wygenerowania PDF.");
		}
	}

    /**
     * Runs the actions set for the NEW_DOCUMENT_IN_PROCESS event on the document, for the given
     * process and activity; which actions run depends on how the document class is set up.
     */
    private static void executeDocClassActionToCopyIndexes(DocumentService documentService, String processId, String activityId, long genDocId) {
        DocumentClassActionService documentClassActionService = ServiceFactory.getDocumentClassActionService();
        documentClassActionService.executeProcessActions(documentService.getDocument(genDocId), DocumentEventTypes.NEW_DOCUMENT_IN_PROCESS, processId, activityId);
    }
}
