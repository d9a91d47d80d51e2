/*
 * Runs a console panel that builds a license policy file from a list of LicenseEntry objects,
 * where the entry named "COMMON" holds shared settings that products without their own values
 * inherit. Each menu registers this panel as its listener, so handleAction tells the actions apart
 * by the event source. Loading replaces the list with entries parsed from an existing file, while
 * add, common and edit hand one live entry to the shared LicenseEditPanel for editing. Preview
 * renders the list, and generate first encrypts the list in memory, then validates it, then writes
 * the bytes to a chosen file.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseFileLoader;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Menu;
import com.lordara.license.crypto.CryptoException;
import com.lordara.license.crypto.CryptoService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class LicenseFileManager extends BasePanel {

	/**
	 * Working list of LicenseEntry objects for the current file; loading replaces it, "새 파일"
	 * clears it, and generating moves COMMON to the front.
	 */
	private ArrayList licenseEntries = new ArrayList();
	SelectList fileList = new SelectList("라이센스 파일");
	private Menu commonMenu, addMenu, deleteMenu, editMenu;
	private SelectList previewList;
	Menu generateMenu;

	/**
	 * Product templates shared by all instances and loaded on the first add; a null result is not
	 * stored, so the next add tries loading again.
	 */
	private static ArrayList cachedProducts;

	protected LicenseFileManager() {
		super("라이센스 파일 관리");

		fileList.addList("새 파일");
		fileList.addOption("파일 열기",
				"!.파일 이름 입력(입력이 없을 경우 \"lordara.lic\"로 지정됨)");
		fileList.setSelectLoop(false);

		commonMenu = new Menu("공통부 입력");
		addMenu = new Menu("제품 라이센스 정보 추가");
		deleteMenu = new Menu("제품 라이센스 정보 삭제");
		editMenu = new Menu("제품 라이센스 정보 편집");
		previewList = new SelectList("미리 보기");
		previewList.addList("실제처리정책");
		previewList.addList("저장될원문");
		previewList.setValuePrint(false);
		generateMenu = new Menu("라이센스 파일 생성");

		addComponent(fileList);
		addComponent(commonMenu);
		addComponent(addMenu);
		addComponent(deleteMenu);
		addComponent(editMenu);
		addComponent(previewList);
		addComponent(generateMenu);

		fileList.addActionListener(this);
		commonMenu.addActionListener(this);
		addMenu.addActionListener(this);
		deleteMenu.addActionListener(this);
		editMenu.addActionListener(this);
		previewList.addActionListener(this);
		generateMenu.addActionListener(this);
	}

	/**
	 * Builds the plain text from every entry and encrypts it into out with the given challenge and
	 * code; it changes licenseEntries itself by reordering and date-stamping before any validation
	 * runs.
	 */
	private void writeLicenses(long chall, String authCode, ByteArrayOutputStream out)
			throws CryptoException, IOException {
		// the common section is moved to the front and stamped with the current date
		for (int i = 0; i < licenseEntries.size(); i++) {
			LicenseEntry e = (LicenseEntry) licenseEntries.get(i);
			if (e.getName().equals("COMMON")) {
				licenseEntries.remove(e);
				licenseEntries.add(0, e);
				Date date = new Date();
				if (e.getRegisteredDate() == null)
					e.setRegisteredDate(date);
				else
					e.updateRegisteredDate(date);
			}
		}
		// Each entry's text is followed by "!\n", so COMMON and product A give
		// "COMMON-text!\nA-text!\n".
		StringBuffer org_sb = new StringBuffer();
		for (int i = 0; i < licenseEntries.size(); i++) {
			org_sb.append(((LicenseEntry) licenseEntries.get(i)).toString()).append(
					"!\n");
		}
		new LicenseEncryptor(org_sb.toString()).encrypt(chall, authCode, out);
	}

	/**
	 * Returns false after showing a notice when the list is empty, so callers can stop early.
	 */
	private boolean hasEntries() {
		if (licenseEntries.size() == 0) {
			// Any failure while printing is rethrown unchecked, keeping only the exception's text;
			// the same pattern repeats wherever Dialogs.out is used.
			try {
				Dialogs.out.println("맵핑되어 있는 정보가 없습니다.");
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e.toString());
			}
			Dialogs.showMessage(null);
			return false;
		}
		return true;
	}

	/**
	 * Returns the picked position in licenseEntries, or -1 when the list is empty; labels are
	 * "name : description", or just the name when there is no description.
	 */
	private int selectEntry() {
		if (!hasEntries())
			return -1;
		String[] temp = new String[licenseEntries.size()];
		for (int i = 0; i < licenseEntries.size(); i++) {
			LicenseEntry e = (LicenseEntry) licenseEntries.get(i);
			String temp2 = e.getName();
			if (e.getDescription() != null)
				temp2 += " : " + e.getDescription();
			temp[i] = temp2;
		}
		return Dialogs.selectIndex(temp);
	}

	@Override
	public final void showHelp() {
		String sb = "\n"
				+ "\n"
				+ "\n"
				+ "\t(!) 데이터 입력 방법"
				+ "\n\t\t- ."
				+ "\n\t(1) 라이센스 파일"
				+ "\n\t\t- '새 파일', '파일 열기' 을 선택합니다."
				+ "\n\t\t- 특정 위치에 존재하는 라이센스파일을 생성(편집)합니다."
				+ "\n\t(2) 공통부 입력"
				+ "\n\t\t- 라이센스 정책 파일의 공통부를 편집합니다."
				+ "\n\t\t- 대상이 되는 업체 또는 기관의 도메인명과 서비스명을 입력합니다."
				+ "\n\t\t- 또한 공통부의 모든 정보는 각 제품의 라이센스 정보에 래핑됩니다."
				+ "\n\t\t예를 들면 A제품의 정보에 확인주기(check.period)정보가 없을 경우"
				+ "\n\t\t라이센스 검증 모듈은 공통부의 확인주기 정보를 A제품의 정보로 인식합니다."
				+ "\n\t(3) 제품 라이센스 정보 추가"
				+ "\n\t\t- 허가된 제품에 대한 라이센스 정보를 추가합니다."
				+ "\n\t(4) 제품 라이센스 정보 삭제"
				+ "\n\t\t- 선택된 라이센스 제품 정보를 삭제합니다."
				+ "\n\t(5) 제품 라이센스 정보 편집"
				+ "\n\t\t- 선택된 라이센스 제품 정보를 편집합니다."
				+ "\n\t(6) 미리 보기"
				+ "\n\t\t- 입력된 정보를 라이센스 정책 파일로 만들기 위해 미리보기를 실행합니다."
				+ "\n\t(7) 라이센스 파일 생성"
				+ "\n\t\t- 라이센스 파일을 생성합니다." + "\n";
		try {
			Dialogs.out.println(sb);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
		Dialogs.showMessage(null);
	}

	@Override
	public final void handleAction(ActionEvent e) {
		Object source = e.getSource();
		if (source.equals(fileList)) {
			// Selection index 1 is "새 파일" and only clears the list; index 2 is "파일 열기".
			if (fileList.getSelectedIndex() == 1) {
				licenseEntries.clear();
				return;
			} else if (fileList.getSelectedIndex() == 2) {
				String fileName = e.getInput();
				// Blank input falls back to "lordara.lic", resolved against the working directory.
				if (fileName.trim().equals(""))
					fileName = "lordara.lic";
				File from = new File(fileName);
				// A missing path or a directory resets the selection and aborts, leaving the
				// current list untouched.
				if (!from.isFile()) {
					fileList.setSelected(-1);
					Dialogs.showMessage(from.getAbsolutePath()
							+ " 는 존재하지 않습니다. Enter키를 입력하십시오.");
					return;
				}
				String msg = "불러올 파일 : " + from.getAbsolutePath();
				try {
					Dialogs.out.println(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
					throw new RuntimeException(ex.toString());
				}
				// Declining the overwrite prompt also resets the selection, so the option does not
				// stay marked as chosen.
				if (!Dialogs.confirm("이전에 작업한 정보는 모두 취소됩니다. 계속하여 파일을 읽습니까?")) {
					fileList.setSelected(-1);
					return;
				}
				// The resolved absolute path is stored as the list's value and read back below as
				// the stream source.
				fileList.setValue(from.getAbsolutePath());

				InputStream in = null;
				try {
					if (fileList == null)
						throw new LicenseException(LicenseException.INVALID_PRODUCT);
					String path = fileList.getValue();
					if (path != null)
						in = new FileInputStream(path);
					if (in == null)
						throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
					LicenseFileLoader loader = new LicenseFileLoader();
					try {
						// A load failure is not fatal: a bad signature and any other license error
						// each get their own prompt, and declining returns with the old list kept,
						// though the finally block still closes the stream.
						loader.load(in);
					} catch (LicenseException le) {
						le.printStackTrace();
						if (le.getErrorCode() == LicenseException.INVALID_SIGN) {
							if (!Dialogs.confirm("전자서명이 올바르지 않습니다. 계속 읽으시겠습니까?")) {
								return;
							}
						} else {
							le.printStackTrace();
							if (!Dialogs.confirm("라이센스 검증 오류가 발생하였습니다. 계속 읽으시겠습니까?")) {
								return;
							}
						}
					}
					// The loader's content is parsed into a fresh list that replaces the previous
					// work entirely.
					licenseEntries = new Dialogs().parseEntries(loader.getContent().toString());
					try {
						Dialogs.out.println("정상적으로 정보를 읽어들였습니다");
					} catch (Exception ex) {
						ex.printStackTrace();
						throw new RuntimeException(ex.toString());
					}
					Dialogs.showMessage(null);
				} catch (Exception ex) {
					ex.printStackTrace();
					if(fileList != null)
						fileList.setSelected(-1);
					licenseEntries = new ArrayList();
				} finally {
					if(in != null) {
						try {
							in.close();
							in = null;
						} catch (Exception ex) {
						}
					}
				}
			}
		} else {
			if (source.equals(commonMenu)) {
				// If several entries are named COMMON, the loop keeps the last one; with none, a
				// new COMMON is appended, so the entry exists even when no edit panel is found.
				LicenseEntry common = null;
				for (int i = 0; i < licenseEntries.size(); i++) {
					LicenseEntry e1 = (LicenseEntry) licenseEntries.get(i);
					if (e1.getName().equals("COMMON"))
						common = e1;
				}
				if (common == null) {
					common = new LicenseEntry("COMMON");
					licenseEntries.add(common);
				}
				LicenseEditPanel panel = (LicenseEditPanel) BasePanel
						.getPanel(LicenseEditPanel.class);
				if (panel != null) {
					// The panel gets the live entry so its edits change the list directly, plus a
					// copy it can presumably use to restore the original.
					panel.entry = common;
					panel.entryCopy = (LicenseEntry) panel.entry.copy();
					panel.refresh();
					e.getSystem().setPanel(panel);
				}
				return;
			} else if (source.equals(addMenu)) {
				if (cachedProducts == null) {
					cachedProducts = LicenseValidator.loadProducts();
					if (cachedProducts == null) {
						Dialogs.showMessage("표현할 제품정보가 없습니다");
						return;
					}
				}
				// One extra slot is reserved for manual entry; with 3 cached products, indices 0
				// to 2 pick a template and index 3 asks for a name.
				String[] temp = new String[cachedProducts.size()+1];
				for (int i = 0; i < cachedProducts.size(); i++) {
					LicenseEntry e1 = (LicenseEntry) cachedProducts.get(i);
					temp[i] = e1.getName();
				}
				temp[temp.length - 1] = "(제품명 직접입력)";

				try {
					Dialogs.out.println("추가할 제품을 선택하십시오");
				} catch (Exception ex) {
					ex.printStackTrace();
					throw new RuntimeException(ex.toString());
				}
				int index = Dialogs.selectIndex(temp);
				if (index == -1)
					return;
				LicenseEntry newEntry;
				// A blank or null name cancels, while a template choice is copied so editing never
				// changes the cached product.
				if(index >= temp.length-1) {
					String name = Dialogs.input("제품명 입력 : ");
					if(name == null || name.trim().equals(""))
						return;
					newEntry = new LicenseEntry(name);
				} else {
					newEntry = (LicenseEntry) ((LicenseEntry) cachedProducts.get(index))
						.copy();
				}
				// The entry joins the list before editing starts, so it stays there even if the
				// edit panel is unavailable.
				licenseEntries.add(newEntry);
				LicenseEditPanel panel = (LicenseEditPanel) BasePanel
						.getPanel(LicenseEditPanel.class);
				if (panel != null) {
					panel.entry = newEntry;
					panel.entryCopy = (LicenseEntry) panel.entry.copy();
					panel.refresh();
					e.getSystem().setPanel(panel);
				}
				return;
			} else if (source.equals(deleteMenu)) {
				int index = selectEntry();
				if (index != -1) {
					LicenseEntry de = (LicenseEntry) licenseEntries
							.get(index);
					// COMMON cannot be removed here because every product inherits from it and the
					// preview needs it.
					if (de.getName().equals("COMMON")) {
						try {
							Dialogs.out.println("공통부는 삭제할 수 없습니다");
						} catch (Exception ex) {
							ex.printStackTrace();
							throw new RuntimeException(ex.toString());
						}
						Dialogs.showMessage(null);
					} else {
						String product = de.getName()
								+ (de.getDescription() != null ? " : "
										+ de.getDescription() : "");
						// The full entry text is shown before the confirmation so the user sees
						// exactly what will be deleted.
						String text = de.toString();
						try {
							Dialogs.out.println(text);
						} catch (Exception ex) {
							ex.printStackTrace();
							throw new RuntimeException(ex.toString());
						}
						if (Dialogs.confirm("위 의 제품정보(" + product
								+ ")를 삭제합니까")) {
							licenseEntries.remove(index);
						}
					}
				}
				return;
			} else if (source.equals(editMenu)) {
				int index = selectEntry();
				if (index != -1) {
					LicenseEntry common = (LicenseEntry) licenseEntries
							.get(index);
					// COMMON is redirected to its own menu, which also creates it when it is
					// absent.
					if (common.getName().equals("COMMON")) {
						try {
							Dialogs.out.println("\"메뉴의 \"공통부 입력\"을 선택하십시오.");
						} catch (Exception ex) {
							ex.printStackTrace();
							throw new RuntimeException(ex.toString());
						}
						Dialogs.showMessage(null);
						return;
					}
					LicenseEditPanel panel = (LicenseEditPanel) BasePanel
							.getPanel(LicenseEditPanel.class);
					if (panel != null) {
						panel.entry = common;
						panel.entryCopy = (LicenseEntry) panel.entry.copy();
						panel.refresh();
						e.getSystem().setPanel(panel);
					}
				}
				return;
			} else if (source.equals(previewList)) {
				if (!hasEntries())
					return;
				int index = previewList.getSelectedIndex();
				if (index == -1)
					return;
				StringBuffer sb1 = new StringBuffer();
				// Index 1 renders the merged policy the validator would apply; index 2 dumps the
				// stored text of each entry as it is.
				if (index == 1) {
					// The domain shown is read from whatever entry sits at index 0, not from a
					// lookup of COMMON.
					sb1.append("\n * 도메인 : "
							+ ((LicenseEntry) licenseEntries.get(0))
									.getDomain());
					sb1.append("\n * 라이센스 제품 목록 : ");
					// work on copies so the common section can be merged into each product
					ArrayList copied = new ArrayList();
					for (int jj = 0; jj < licenseEntries.size(); jj++)
						copied.add(((LicenseEntry) licenseEntries.get(jj))
								.copy());
					LicenseEntry common = null;
					for (int i = 0; i < copied.size(); i++) {
						LicenseEntry t = (LicenseEntry) copied.get(i);
						if (t.getName().equals("COMMON")) {
							common = t;
							break;
						}
					}
					if (common == null) {
						Dialogs.showMessage("공통부를 입력하여 주시기 바랍니다");
						return;
					}
					for (int i = 0; i < copied.size(); i++) {
						LicenseEntry t = (LicenseEntry) copied.get(i);
						if (!t.getName().equals("COMMON")) {
							t.inherit(common);
						}
					}
					// COMMON is dropped after merging, so only products are listed.
					copied.remove(common);
					for (int i = 0; i < copied.size(); i++) {
						LicenseEntry o = (LicenseEntry) copied.get(i);
						sb1.append("\n\t-" + o.getName() + " : "
								+ o.getDescription());
						ArrayList ips = o.getIpList();

						// A null IP list or mode 0 counts as no check; modes 1 and 2 mean warn and
						// block, and any other value prints no level line.
						if (ips == null || o.getIpCheckMode() == 0)
							sb1.append("\n\t\t-IP 검증 수준 : 검증안함");
						else if (o.getIpCheckMode() == 1)
							sb1.append("\n\t\t-IP 검증 수준 : 경고출력");
						else if (o.getIpCheckMode() == 2)
							sb1.append("\n\t\t-IP 검증 수준 : 차단");
						if (ips != null) {
							for (int kk = 0; kk < ips.size(); kk++)
								sb1.append("\n\t\t\t-허용호스트IP : " + ips.get(kk));
						}
						ArrayList apis = o.getApiList();
						// API modes use <= 0, so a negative mode also counts as no check.
						if (apis == null || o.getApiCheckMode() <= 0)
							sb1.append("\n\t\t-API 허용 수준 : 검증안함");
						else if (o.getApiCheckMode() == 1)
							sb1.append("\n\t\t-API 허용 수준 : 경고출력");
						else if (o.getApiCheckMode() == 2)
							sb1.append("\n\t\t-API 허용 수준 : 차단");
						if (apis != null) {
							for (int kk = 0; kk < apis.size(); kk++)
								sb1.append("\n\t\t\t-허용 API : " + apis.get(kk));
						}
						ArrayList bapis = o.getBlockApiList();
						if (bapis == null || o.getBlockApiMode() <= 0)
							sb1.append("\n\t\t-API 차단 수준 : 검증안함");
						else if (o.getBlockApiMode() == 1)
							sb1.append("\n\t\t-API 차단 수준 : 경고출력");
						else if (o.getBlockApiMode() == 2)
							sb1.append("\n\t\t-API 차단 수준 : 차단");
						if (bapis != null) {
							for (int kk = 0; kk < bapis.size(); kk++)
								sb1.append("\n\t\t\t-차단 API : " + bapis.get(kk));
						}
						// A period check is reported only when both dates exist and the mode is
						// nonzero.
						if (o.getStartDate() == null
								|| o.getEndDate() == null
								|| o.getPeriodMode() == 0)
							sb1.append("\n\t\t-유효기간 검증 수준 : 검증안함");
						else if (o.getPeriodMode() == 1)
							sb1.append("\n\t\t-유효기간 검증 수준 : 경고출력");
						else if (o.getPeriodMode() == 2)
							sb1.append("\n\t\t-유효기간 검증 수준 : 차단");
						if (o.getStartDate() != null && o.getEndDate() != null) {
							// Dates are printed as yyyy.MM.dd, so 5 March 2024 shows as
							// 2024.03.05.
							SimpleDateFormat f = new KSDateFormat("yyyy.MM.dd");
							sb1.append("\n\t\t\t-유효기간 시작일 : "
									+ f.format(o.getStartDate()));
							sb1.append("\n\t\t\t-유효기간 만료일 : "
									+ f.format(o.getEndDate()));
						}
					}
				} else if (index == 2) {
					for (int i = 0; i < licenseEntries.size(); i++)
						sb1.append(licenseEntries.get(i).toString());
				}
				String message = sb1.toString();
				try {
					Dialogs.out.println(message);
				} catch (Exception ex) {
					ex.printStackTrace();
					throw new RuntimeException(ex.toString());
				}
				Dialogs.showMessage(null);
				return;
			} else if (source.equals(generateMenu)) {
				if (!hasEntries())
					return;
				// A fresh challenge is generated for each run and shown so that the matching code
				// can be entered at the "H.SECRET" prompt.
				long c = CryptoService.generateChall();
				String msg = "Challenge : " + c;
				try {
					Dialogs.out.println(msg);
				} catch (Exception ex) {
					ex.printStackTrace();
					throw new RuntimeException(ex.toString());
				}
				String authCode = Dialogs.input("H.SECRET").trim();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Encryption happens before validation, and any failure, such as a bad code,
				// aborts with "Invalid code" before anything is written.
				try {
					writeLicenses(c, authCode, out);
				} catch (Exception ex) {
					try {
						Dialogs.out.println("Invalid code");
					} catch (Exception e1) {
						e1.printStackTrace();
						throw new RuntimeException(e1.toString());
					}
					Dialogs.showMessage(null);
					return;
				}
				LicenseValidator v = new LicenseValidator(licenseEntries, e
						.getSystem().getOutputHandle());
				// Failing the required-field or domain checks stops generation, but warnings can
				// be overridden by the user.
				if (!v.checkRequired()) {
					Dialogs.showMessage(null);
					return;
				}
				if (!v.checkDomains()) {
					Dialogs.showMessage(null);
					return;
				}
				if (!v.checkWarnings()) {
					if (!Dialogs.confirm("입력 오류를 무시하고 계속하시겠습니까?"))
						return;
				}
				// Like loading, a blank name defaults to "lordara.lic" in the working directory.
				String name = Dialogs.input("저장할 파일 경로 및 이름");
				if (name.trim().equals(""))
					name = "lordara.lic";
				File to = new File(name);
				if (!Dialogs.confirm(to.getAbsolutePath() + " 으로 저장합니다. 계속하시겠습니까?"))
					return;
				FileOutputStream fAppend = null;
				try {
					fAppend = new FileOutputStream(to);
					// The buffer encrypted earlier is written out as it is; edits made during
					// validation are not re-encrypted.
					fAppend.write(out.toByteArray());
					fAppend.flush();
					try {
						Dialogs.out.println("정상 처리 되었습니다.");
					} catch (Exception ex) {
						ex.printStackTrace();
						throw new RuntimeException(ex.toString());
					}
					Dialogs.showMessage(null);
				} catch (Exception ex) {
					try {
						// Setting fAppend to null after closing keeps the outer finally from
						// closing it a second time.
						if(fAppend != null) {
							try {
								fAppend.close();
								fAppend = null;
							} catch (Exception ex1) {}
						}
					} finally {
						ex.printStackTrace();
						Dialogs.showMessage(null);
					}
				} finally {
					if(fAppend != null) {
						try {
							fAppend.close();
							fAppend = null;
						} catch (Exception ex1) {}
					}
					
				}
			}
		}
	}
}
