/*
 * Renders a QR code over a background image and writes the result as a PNG.
 * createQRCodeWithBackground encodes the contents into a w by h module matrix and scales the
 * background to that size. It then draws the matrix, an optional centred logo and a fixed text
 * label in that order, so later layers cover earlier ones. The two private helpers draw onto the
 * same Graphics2D, which is disposed only after all drawing is done.
 */
package com.seldevan.manage.utils;

import android.annotation.SuppressLint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class QRCodeGenerator1 {
	@SuppressLint("NewApi")
	public static void createQRCodeWithBackground(String contents ,int w, int h, String backgroundImagePath, String logoPath, String outputPath) throws WriterException, IOException {  
	    /**二维码数据编码**/  
	    QRCodeWriter qrCodeWriter = new QRCodeWriter();  
	    // QRCodeWriter scales the matrix to the requested size, so each matrix cell maps to one
	    // pixel of the w by h image.
	    BitMatrix bitMatrix = qrCodeWriter.encode(contents, BarcodeFormat.QR_CODE, w, h);  
	  
	    /**读入背景图片**/  
	    Path path = FileSystems.getDefault().getPath(backgroundImagePath);  
	    BufferedImage backgroundImage = ImageIO.read(path.toFile());  
	      
	    /**绘制**/  
	    BufferedImage newImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);  
	    Graphics2D g2d = newImage.createGraphics();  
	      
	    // The background is stretched to exactly w by h, whatever its own size, so the QR cells
	    // line up with it.
	    g2d.drawImage(backgroundImage, 0,0,w,h, null);  
	      
	    // 绘制二维码矩阵  
	    paintQRCode(bitMatrix, g2d, newImage);  
	      
	    // 绘制Logo  
	    if (logoPath!=null)  
	        paintLogo(logoPath, w, h, g2d, newImage);  
	    
	    String str="样板大厦3层5号";
	    
	    // The fixed label is drawn at (100, 400) in image pixels, so it lands outside the image
	    // when h is 400 or less.
	    g2d.drawString(str, 100, 400);
	    

	    g2d.dispose();  
	  
	    // resolveSibling places a relative outputPath in the background image's folder; an
	    // absolute outputPath is used as given.
	    ImageIO.write(newImage, "PNG", path.resolveSibling(outputPath).toFile());  
	}  
	private static void paintQRCode(BitMatrix bitMatrix, Graphics2D g2d, BufferedImage image) {  
	    for (int x = 0; x < bitMatrix.getWidth(); x++) {  
	        for (int y = 0; y < bitMatrix.getHeight(); y++) {  
	            // Only set cells are painted, in the Graphics2D's current colour, so unset cells
	            // leave the background visible.
	            if (bitMatrix.get(x, y)) {  
	                g2d.fillRect(x, y, 1, 1);  
	            }  
	        }  
	    }  
	}  
	@SuppressLint("NewApi")
	private static void paintLogo(String logoPath, int w, int h, Graphics2D g2d, BufferedImage image) throws IOException {  
	    // 读入Logo图片  
	    Path path = FileSystems.getDefault().getPath(logoPath);  
	    BufferedImage logoImage = ImageIO.read(path.toFile());  
	    // 绘制在二维码正中央  
	    int x = (w - logoImage.getWidth()) / 2;  
	    int y = (h - logoImage.getHeight()) / 2;  
	    g2d.drawImage(logoImage, x, y, null);  
	}  
	
}
