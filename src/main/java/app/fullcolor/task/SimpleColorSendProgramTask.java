/*
 * Checks a screen layout against the limits of a single-color card, builds the program bytes and
 * sends them to that card. run looks up the card and validates the layout, then generates the data
 * with DataPackageUtil and caps its size by the model's flash value. It then writes the bytes to a
 * timestamped file in the external cache and pushes new screen parameters only when they differ
 * from the card's. Finally it reports the hash and program uuids through RemoteCardUploader and
 * starts the asynchronous send. Each failure is posted to the handler through sendResultMessage
 * and ends run early.
 */
package app.fullcolor.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.fenvinor.hdscapp.R;

import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.ScreenSize;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.card.CardManager;

import app.card.CheckWiFiPrefs;

import app.cardconfig.CardSettingsRequests;

import app.util.FileHasher;

import animation.text.DataPackageUtil;

import app.upload.RemoteCardUploader;

public class SimpleColorSendProgramTask implements Runnable {

	private Context context;
	private Handler handler;

	private String cardId;
	private String password;
	private Screen screen;

	public SimpleColorSendProgramTask(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		// cardId and screen must be set through the setters before run; password may stay null.
		if (null == this.cardId || null == this.screen) {
			sendResultMessage(context.getString(R.string.unknow_error));
			return;
		}

		// A null result also fails instanceof, so an unknown cardId ends here with the generic
		// error.
		Card card = CardManager.getInstance().getCard(this.cardId);
		if (!(card instanceof SimpleColorCard)) {
			sendResultMessage(this.context.getString(R.string.unknow_error));
			return;
		}
		if (!isScreenParamsMatch(card, this.screen)) {
			// isScreenParamsMatch has already posted the specific error, so nothing more is sent
			// here.
			return;
		}

		boolean isXR809Card = null != card.getModel() && ((SimpleColorCardModel) card.getModel()).isXR809Card();

		DataPackageUtil dataPackageUtil = new DataPackageUtil(context);
		byte[] programData = dataPackageUtil.generateData(this.screen, !isXR809Card);
		if (null == programData) {
			sendResultMessage(this.context.getString(R.string.program_file_empty));
			return;
		}

		// 默认最大支持8M
		int maxSize = 8 * 1024 * 1024;
		CardModel model = card.getModel();
		if (model instanceof SimpleColorCardModel) {
			int flash = ((SimpleColorCardModel) model).getDefaultFlash();
			if (flash >= 1) {
				// A flash value of n allows (n - 1) MiB, so flash 4 gives 3 * 1048576 = 3145728
				// bytes; values below 1 keep the 8 MiB default.
				maxSize = (flash - 1) * 1024 * 1024;
			}
		}
		if (programData.length > maxSize) {
			sendResultMessage(this.context.getString(R.string.program_too_large));
			return;
		}


		String dstPath = saveProgramFile(programData);
		if (null == dstPath) {
			sendResultMessage(this.context.getString(R.string.send_failed));
			return;
		}

		CardSettingsRequests cardSettings = new CardSettingsRequests();
		//颜色
		SimpleColorCard.ColorMode newColorMode = SimpleColorCard.ColorMode.mapIntToValue(screen.colorLevel);
		//灰度
		SimpleColorCard.GrayMode newGrayMode = SimpleColorCard.GrayMode.mapIntToValue(screen.grayLevel);

		boolean checkWiFi = CheckWiFiPrefs.enabled;
		//修改屏参
		SimpleColorCard simpleColorCard = (SimpleColorCard) card;
		// The parameters are rewritten only when width, height, color mode, gray mode or the
		// double-screen flag differs from the card's current state, so an unchanged layout skips
		// this round trip.
		if (card.getSize().getWidth() != screen.width
				|| card.getSize().getHeight() != screen.height
				|| simpleColorCard.getColorMode() != newColorMode
				|| simpleColorCard.getGrayMode() != newGrayMode
				|| simpleColorCard.isDoubleScreen() != screen.isDoubleScreen) {

			Log.d("SendProgramTask", "Send new screen params.");
			ResultMsg setResponseMsg = cardSettings.setScreenParameters(card,
					screen.width, screen.height,
					newColorMode, newGrayMode,
					screen.isDoubleScreen, password);

			if (!setResponseMsg.isSuccess()) {
				// This posts the ResultMsg itself, so a result message may carry either a String
				// or a ResultMsg in obj.
				sendResultMessage(setResponseMsg);
				return;
			}
			((SimpleColorCard) card).setDoubleScreen(screen.isDoubleScreen);
		}

		String md5Hash = FileHasher.md5(programData);
		String uuids = joinProgramUuids();
		RemoteCardUploader.upload(cardId, md5Hash, uuids);

		Log.d("SendProgramTask", "Send single color program.");
		if (checkWiFi) CheckWiFiPrefs.enabled = true;
		cardSettings.sendProgramAsync(card, handler, dstPath, password);

	}

	private boolean isScreenParamsMatch(Card card, Screen screen) {
		// Check params.
		SimpleColorCardModel model = (SimpleColorCardModel) card.getModel();
		// With no model info there are no known limits, and every check is skipped as a pass.
		if (null == model) {
			Log.d("SendProgramTask", "isScreenParamsMatchTheCard::card model info not found!");
			return true;
		}
		// Any exception thrown while the limits are read or computed is printed, and the method
		// still returns true.
		try {
			int flash = model.getPixels();
			int supportFlag = model.getSupportFlag();
			ScreenSize maxSize = model.getMax();
			int maxWidth = maxSize.getWidth();
			int maxHeight = maxSize.getHeight();
			int grayLevel = model.getMaxGray();
			// Check Gray Level
			if (!isGrayLevelSupported(grayLevel, screen.grayLevel)) {
				sendResultMessage(this.context.getString(R.string.gray_level_not_supported));
				return false;
			}
			// Check Color Level
			if (!isColorLevelSupported(supportFlag, screen.colorLevel)) {
				sendResultMessage(this.context.getString(R.string.color_level_not_supported));
				return false;
			}
			// Check Size
			int allowWidth = maxWidth / screen.grayLevel;
			// allowWidth is maxWidth divided by grayLevel. The gray check above keeps grayLevel in
			// 1 to 8, so the division is never by zero. maxWidth 1024 with grayLevel 4 allows a
			// width of 256.
			if (screen.width > allowWidth) {
				String errorString = this.context.getString(R.string.screen_width_too_large);
				sendResultMessage(errorString);
				return false;
			}
			// Check Size
			int allowHeight = screen.colorLevel == 2 ? maxHeight / 2 : maxHeight;
			int curType = model.getId();
			// Model id 137 reverses the height rule: with maxHeight 64, colorLevel 2 allows 64 and
			// other levels allow 32, where other models allow 32 and 64.
			if (curType == 137) {
				allowHeight = screen.colorLevel == 2 ? maxHeight : maxHeight / 2;
			}
			if (screen.height > allowHeight) {
				sendResultMessage(this.context.getString(R.string.screen_height_too_large));
				return false;
			}
			// Check pixels
			int size = screen.width * screen.height * (screen.colorLevel + 1) * screen.grayLevel;
			// size is width * height * (colorLevel + 1) * grayLevel, compared with the model's
			// pixel count: 128 x 32 at colorLevel 1 and grayLevel 2 gives 128*32*2*2 = 16384.
			if (size > flash) {
				sendResultMessage(this.context.getString(R.string.screen_size_too_large));
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	private boolean isGrayLevelSupported(int grayFlag, int gray) {
		// Bit gray-1 of grayFlag marks support: flag 11 (binary 1011) accepts gray 4 because 11>>3
		// is 1, but rejects gray 3 because 11>>2 is 2, whose low bit is 0.
		return gray >= 1 && gray <= 8 && ((grayFlag >> (gray - 1)) & 1) != 0;
	}

	private boolean isColorLevelSupported(int supportFlag, int color) {
		if (color < 0 || color > 2) {
			return false;
		}
		// Levels 0 and 1 need no flag, while level 2 needs bit 1: supportFlag 2 passes, and
		// supportFlag 5 fails because (5>>1)&1 is 0.
		if (color == 2 && (((supportFlag >> 1) & 1) != 1)) {
			return false;
		}
		return true;
	}

	private void sendResultMessage(Object obj) {
		Message result = Message.obtain();
		result.what = 10086;
		result.arg1 = -1;
		result.obj = obj;
		handler.sendMessage(result);
	}

	private String saveProgramFile(byte[] data) {
		String path = null;
		File outputFile = null;
		FileOutputStream fos = null;
		try {
			File programFileDir = new File(context.getExternalCacheDir(), "programs");
			// The method returns null when the directory is missing and cannot be created, and run
			// turns that null into the send-failed message.
			if (!programFileDir.exists() && !programFileDir.mkdirs()) {
				return path;
			}
			// Names have one-second resolution, so two saves in the same second share a name and
			// the later write replaces the earlier file's contents.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
			String outputFileName = sdf.format(new Date()) + ".hds";
			outputFile = new File(programFileDir, outputFileName);
			fos = new FileOutputStream(outputFile);
			fos.write(data);
			path = outputFile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != fos) {
				try {
					fos.close();
					fos = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return path;
	}

	private String joinProgramUuids() {
		StringBuilder result = new StringBuilder();
		Program program;
		for (int i = 0; i < screen.childCount(); i++) {
			program = screen.getChild(i);
			if (null != program.uuid) {
				// Null uuids are skipped and commas go only between entries: uuids a, null, b give
				// "a,b", and a screen with no uuids gives an empty string.
				if (result.length() > 0) {
					result.append(",");
				}
				result.append(program.uuid);
			}
		}
		return result.toString();
	}

}
