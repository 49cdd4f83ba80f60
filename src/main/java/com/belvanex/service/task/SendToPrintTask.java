/*
 * Validates a print file against the printer's live status before uploading it. The checks run in
 * order: printer state 9511, a readable 3w header, the bed size, the filament type, the filament
 * left, and an empty error-code list. The first failing check throws. Only then does the upload
 * run: a prepare command carrying the byte count, an "ok" reply, a streamed transfer with
 * progress, a done command and a second "ok". interrupt() closes the client mid-transfer. The
 * IOException that follows is swallowed, so a cancelled upload finishes without an error.
 */
package com.belvanex.service.task;

import android.util.Log;

import com.belvanex.service.exception.BusyException;
import com.belvanex.service.exception.PrintException;
import com.belvanex.service.exector.PrinterCommand;
import com.belvanex.service.exector.TcpClient;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.exector.state.FilamentInfo;
import com.belvanex.service.exector.state.PrinterType;
import com.belvanex.service.listener.OnProgressListener;
import com.belvanex.xyzndk.slice.SlicerParam;
import com.belvanex.xyzndk.slice.Xyz3wHeader;
import com.belvanex.xyzndk.slice.XyzNdkSlice;

import java.io.File;
import java.io.IOException;

public class SendToPrintTask extends Task<Integer, Void> {

  public static final TaskTag tag = TaskTag.SEND_TO_PRINT_TASK;
  private TcpClient mTcpClient;
  private File mFile;
  /**
   * Set by interrupt() before the client is closed. This lets doInWork tell a cancel-induced
   * IOException from a real one.
   */
  private volatile boolean isCancel = false;

  public SendToPrintTask(TcpClient tcpClient, File file, OnProgressListener onPrintListener) {
    super(tcpClient, tag);
    mTcpClient = tcpClient;
    mFile = file;
    setPrintListener(onPrintListener);
    isCancel = false;
  }

  @Override public Void doInWork() throws Exception {
    try {
      mTcpClient.send(PrinterCommand.QUERY_PRINTER_STATE.toString());
      QueryResult printerQueryResult = QueryResult
              .create(mTcpClient.receive(PrinterCommand.EOF.toString()));
      // Any state other than 9511 aborts before the file is read.
      if (printerQueryResult.getPrinterState() != 9511) {
        throw new BusyException(tag, "Printer is busy!!!");
      }

      Xyz3wHeader xyz3wHeader = null;

      // A .3cp file has its header in the print.3w beside it
      if (mFile.getName().lastIndexOf(".3cp") > 0) {
        // Replaces the file name with print.3w in the same directory, for example
        // /sdcard/job/model.3cp becomes /sdcard/job/print.3w.
        String path = mFile.getPath().substring(0, mFile.getPath().lastIndexOf('/')) + "/print.3w";
        xyz3wHeader = XyzNdkSlice.get3wHeader(path);
      } else {
        xyz3wHeader = XyzNdkSlice.get3wHeader(mFile.getPath());
      }

      // A null header from XyzNdkSlice means the file is not a readable print file, which gives
      // UNKNOWN_FILE.
      if (xyz3wHeader == null) {
        throw new PrintException(PrintException.ErrorId.UNKNOWN_FILE, "Unknown printing file!");
      } else {
        Log.e("3Winfo1", FilamentInfo.getFilamentType(printerQueryResult.getCartridges()[0]));
        Log.e("3Winfo2", xyz3wHeader.getDetail().getFilamentType());
        Log.e("3Winfo3", xyz3wHeader.getDetail().getMachineId());
        Log.e("3Winfo4",
            PrinterType.getPrinterTypeFromFile(xyz3wHeader.getDetail().getMachineId()));

        try {
          // The dimension field is split on ':', and its first two values must both be strictly
          // below the printer box size. For example, with a box size of 200, "150:180:100" passes,
          // while "150:200:100" fails. The box size is looked up from the first five characters of
          // the serial number. Any failure in this block, such as a short serial or a non-numeric
          // dimension, is rethrown as PRINTER_BED_ERROR.
          String dimesion[] = xyz3wHeader.getDetail().getDimension().split(":");
          Log.d("CheckPS","serNumber"+printerQueryResult.getSerialNumber().substring(0,5));

          int printerSize = (int) SlicerParam
                  .getPrinterBoxSize(printerQueryResult.getSerialNumber().substring(0, 5));
          Log.d("CheckPS","Printer Size"+String.valueOf(printerSize));

          if (printerSize > Float.valueOf(dimesion[0])
                  && printerSize > Float.valueOf(dimesion[1])
                  ) {

          } else {
            throw new PrintException(PrintException.ErrorId.PRINTER_BED_ERROR, "Out of bounds");
          }


        } catch (Exception ex) {
          throw new PrintException(PrintException.ErrorId.PRINTER_BED_ERROR, "Out of bounds");
        }

        // For the machine type named here, the file's filament type may match either cartridge 0
        // or cartridge 1.
        if (PrinterType.getPrinterTypeFromFile(xyz3wHeader.getDetail().getMachineId())
                .equals("da Vinci Jr. 2.0 Mix")) {
          if (FilamentInfo.getFilamentType(printerQueryResult.getCartridges()[0])
                  .equals(xyz3wHeader.getDetail().getFilamentType())
                  || FilamentInfo.getFilamentType(printerQueryResult.getCartridges()[1])
                  .equals(xyz3wHeader.getDetail().getFilamentType())
                  ) {
          } else {
            throw new PrintException(PrintException.ErrorId.INVALID_FILAMENT,
                    "Filament type is not match!");
          }
        } else {
          Log.d("Open FLA", PrinterType.getPrinterTypeFromFile(xyz3wHeader.getDetail().getMachineId()));

          // This check takes the machine ID from the file. When it returns true, the filament type
          // check is skipped; otherwise cartridge 0 must match.
          if(PrinterType.getIsOpenFilamentFromSerialNumber(xyz3wHeader.getDetail().getMachineId())){
            Log.d("Open FL", PrinterType.getPrinterTypeFromFile(xyz3wHeader.getDetail().getMachineId()));

          } else if (FilamentInfo.getFilamentType(printerQueryResult.getCartridges()[0])
                  .equals(xyz3wHeader.getDetail().getFilamentType())) {

          } else {
            throw new PrintException(PrintException.ErrorId.INVALID_FILAMENT,
                    "Filament type is not match!");
          }
        }
        // Any exception in this block, including an index error on the filament arrays, becomes
        // NO_ENOUGH_FILAMENT.
        try {

          if (PrinterType.getPrinterTypeFromFile(xyz3wHeader.getDetail().getMachineId())
                  .equals("da Vinci Jr. 2.0 Mix")) {
            if (xyz3wHeader.getDetail().getExtruder2Filament() > printerQueryResult.getFilamentLeft()[1]) {
              throw new Exception("Filament 2 is not enough");
            }
          }

          // The extruder 1 shortfall is tolerated only when the file's printer type is in
          // PrinterType.OpenFilament.
          if (xyz3wHeader.getDetail().getExtruder1Filament() > printerQueryResult.getFilamentLeft()[0]) {
            if (PrinterType.OpenFilament.
                    contains(PrinterType.getPrinterTypeFromFile(xyz3wHeader.getDetail().getMachineId()))) {
              Log.d("open", "open filament" + PrinterType.getPrinterTypeFromFile(xyz3wHeader.getDetail().getMachineId()));
            } else {
              Log.d("open", "get filament ID");
              throw new Exception("Filament 1 is not enough");

            }
          }
        } catch (Exception ex) {
          ex.printStackTrace();
          throw new PrintException(PrintException.ErrorId.NO_ENOUGH_FILAMENT,
                  "Filament left is not enough!");
        }
      }

      // Any reported error code aborts the upload and is carried in the exception.
      if (printerQueryResult.getErrorCodes().size() > 0) {
        throw new PrintException(PrintException.ErrorId.PRINTER_ERROR_CODE,
                printerQueryResult.getErrorCodes());
      }
      int fileByteLength = (int) mFile.length();

      // The byte count is appended straight after the command text, so a 1048576-byte file sends
      // the prepare command followed by "1048576".
      mTcpClient.send(PrinterCommand.PRINT_UPLOAD_PREPARE + String.valueOf(fileByteLength));
      String socketRecevie = mTcpClient.receive("");
      if (!socketRecevie.contains("ok")) {
        throw new PrintException(PrintException.ErrorId.SEND_FAIL, "Send printing job fail!!!");
      }
      // Each chunk's progress is posted to the main thread through publishProgress, and
      // onProgressUpdate hands it to the progress listener.
      mTcpClient.sendDataWithProgressV3(mFile, new TcpClient.OnProgressListener() {
        @Override public void update(int current, int total) {
          publishProgress(current, total);
        }
      });
      mTcpClient.send(PrinterCommand.PRINT_UPLOAD_DONE.toString());
      String socketRecevie2 = mTcpClient.receive("");
      if (!socketRecevie2.contains("ok")) {
        throw new PrintException(PrintException.ErrorId.SEND_FAIL, "Send printing job fail!!!");
      }
    } catch (IOException ex) {
      // Only IOException is caught here. It is dropped after interrupt() and rethrown otherwise.
      if (!isCancel) throw ex;
    }
    return null;
  }

  @Override protected void onProgressUpdate(Integer... objects) {
    // Index 0 is the current count and index 1 the total, in the order publishProgress(current,
    // total) passes them.
    getProgressListener().onProgress(objects[0], objects[1]);
  }

  /**
   * isCancel is set before close(), so any IOException the close causes is already marked as a
   * cancel when doInWork catches it.
   */
  @Override public void interrupt() {
    if (mTcpClient != null) {
      isCancel = true;
      mTcpClient.close();
    }
  }
} // end class SendToPrintTask
