/*
 * Runs one client session of an XML-over-network sharing protocol on its own thread. connect
 * stores the ports, session number and user name and starts run, which broadcasts a session search
 * over UDP, waits for a UDP reply listing the wanted session, then opens TCP to the replying host
 * and sends a connection request. After that run loops every 500 ms: it reads an incoming content
 * message and saves its payload to a new file, then sends at most one file queued by share.
 * disconnect interrupts and joins the thread, and getState derives its value from the thread and
 * the socket.
 */
package com.aldelix.measure.area.manage;

import android.util.Log;
import android.util.Xml;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.settings.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

/**
 * Class for datasharing with xml commands.
 */
@Deprecated
public final class DatasharingServer implements Runnable {

	// Content Types to identify when receiving a File.
	static final int CONTENT_TYPE_DIAGRAM = 100001;
	static final int CONTENT_TYPE_TEXT = 100002;
	static final int CONTENT_TYPE_BILD = 100003;
	static final int CONTENT_TYPE_VIDEO = 100004;
	static final int CONTENT_TYPE_AUDIO = 100005;
	static final int CONTENT_TYPE_TABLE = 100006;
	static final int CONTENT_TYPE_MEASURING_DATA = 100007;

	/* Strings */

	private static final String TAG = "Datasharing";

	/**
	 * Root element of every message, with the message id in its msg_id attribute, so a session
	 * search is written as <ds_phydim msg_id="1000"/>.
	 */
	private static final String MESSAGE_BODY_TAG = "ds_phydim";

	private static final String MESSAGE_MSG_ID = "msg_id";

	private static final String MESSAGE_SESSIONS_TAG = "sessions";

	private static final String MESSAGE_SESSION_TAG = "session";

	private static final String MESSAGE_SESSION_ID_TAG = "session_id";

	private static final String MESSAGE_SESSION_DESC_TAG = "session_desc";

	private static final String MESSAGE_SESSION_OWNER_TAG = "session_owner";

	private static final String MESSAGE_CONTENT_DATA_PAYLOAD_TAG = "content_payload";

	private static final String MESSAGE_CONTENT_DATA_PAYLOAD_TYPE_TAG = "content_payload_type";

	private static final String USER_NAME_TAG = "user_name";

	/* Message IDs */

	private static final int REQUEST_SESSIONS = 1000;

	/**
	 * Message id a UDP reply must carry for getServerAddressWhenSessionFound to accept it.
	 */
	private static final int SESSIONS_LIST = 1001;

	private static final int SESSION_CONNECTION_REQUEST = 2003;

	private static final int SESSION_CONNECTION_REQUEST_ACCEPTED = 2000;

	private static final int SESSION_CONNECTION_REQUEST_REJECTED_MAX_CLIENTS = 2001;

	private static final int SESSION_CONNECTION_REQUEST_REJECTED_BY_OWNER = 2002;

	private static final int DISCONNECT_CLIENT = 2007;

	/**
	 * Message id of content messages, used both for those sendFile writes and as the only kind
	 * receiveFile extracts a payload from.
	 */
	private static final int SENDING_CONTENT_DATA = 2006;

	private static final int SESSION_CONNECTION_REQUEST_WAITING_CONFIRMATION = 2004;

	private static final int SESSION_CONNECTION_REQUEST_SESSION_NOT_FOUND = 2005;

	private static final int SEND_DATA_REQUEST_ACCEPTED = 2009;

	@SuppressWarnings("unused")
	private static final int SEND_DATA_REQUEST_REJECTED_SIZE_LIMIT_REACHED = 2010;

	@SuppressWarnings("unused")
	private static final int SEND_DATA_REQUEST_REJECTED_BY_OWNER = 2010;

	@SuppressWarnings("unused")
	private static final int SEND_DATA_REQUEST = 2008;

	@SuppressWarnings("unused")
	private static final int DATA_CONTENT_SENT = 2011;

	/* Variables */

	/** The thread with the running datasharing. */
	private Thread thread = null;

	/** The tcp connection. */
	private Socket tcp = null;

	private int udpPort;
	private int tcpPort;
	private int session;
	private String user;

	/**
	 * Used only from methods that run calls, so only the worker thread touches it.
	 */
	private XPath xpath = XPathFactory.newInstance().newXPath();

	/** File which will be send. */
	private Queue<File> share = new LinkedBlockingQueue<File>();

	/**
	 * Called on the worker thread from receiveFile; may be null.
	 */
	private DatasharingListener listener = null;

	/** No datasharing is going on. */
	public static final int DISCONNECTED = 0;
	/** Searching for datasharingserver. */
	public static final int CONNECTING = DISCONNECTED + 1;
	/** Sharing is running. */
	public static final int CONNECTED = CONNECTING + 1;
	/** Sharing is stopping. */
	public static final int DISCONNECTING = CONNECTED + 1;

	/** Get the current state of the datasharing. */
	public int getState() {
		// The checks go in this order because a live thread without a socket is still searching,
		// and an interrupt flag on a thread with a socket means disconnect has asked it to stop.
		if (thread == null || !thread.isAlive())
			return DISCONNECTED;
		else if (tcp == null)
			return CONNECTING;
		else if (!thread.isInterrupted())
			return CONNECTED;
		else
			return DISCONNECTING;
	}

	/** Stop the running datasharing. */
	public void disconnect() {
		// The interrupt wakes run from its 500 ms sleep or ends the loop at its next check; join
		// then waits until run has closed the socket.
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thread = null;
		}
		// Files queued but not yet sent are dropped, so a later session never sends them.
		share.clear();
	}

	/** Start a new datasharing. */
	public void connect(int udpPort, int tcpPort, int session, String user) {
		// Stops any previous session first, so only one worker thread owns tcp and the queue.
		disconnect();

		this.udpPort = udpPort;
		this.tcpPort = tcpPort;
		this.session = session;
		this.user = user;

		// The fields above must be set before start, since run reads them only on the new thread.
		thread = new Thread(this);
		thread.start();
	}

	/** Share a file. */
	public void share(File file) throws IllegalStateException {
		// Files can be queued only while a socket exists; the worker sends one per 500 ms pass, in
		// queue order.
		if (getState() != CONNECTED)
			throw new IllegalStateException("not connected");
		share.offer(file);
	}

	public void setListener(DatasharingListener listener) {
		this.listener = listener;
	}

	private void requestSessionList() throws IOException {

		// Bound to udpPort and closed in finally, so the port is free again when
		// getServerAddressWhenSessionFound binds it to hear the reply.
		DatagramSocket udp = new DatagramSocket(udpPort);
		try {
			udp.setBroadcast(true);
			// the broadcast address and the port sessions are searched on are settings
			Settings settings = MainApplication.getMainApplication().getSettings();
			udp.connect(InetAddress.getByName(settings.getBroadcastAddress()), settings.getBroadcastPort());

			/* Generate a broadcast message to search for sessions. */
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XmlSerializer serializer = Xml.newSerializer();

			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", null);
			serializer.startTag(null, MESSAGE_BODY_TAG);
			serializer.attribute(null, MESSAGE_MSG_ID, "" + REQUEST_SESSIONS);
			serializer.endTag(null, MESSAGE_BODY_TAG);
			serializer.endDocument();

			byte[] message = out.toByteArray();

			// The socket is connected, so the packet needs no address and goes to the configured
			// broadcast address and port.
			udp.send(new DatagramPacket(message, message.length));

		} finally {
			udp.close();
		}
	}

	private InetAddress getServerAddressWhenSessionFound() throws IOException {

		DatagramSocket udp = new DatagramSocket(new InetSocketAddress(udpPort));
		try {
			// If no datagram arrives within 3000 ms, receive throws SocketTimeoutException, an
			// IOException that ends run.
			udp.setSoTimeout(3000);

			InputSource input = new InputSource();
			// read broadcasted sessions and wait for the wanted session
			String query = new StringBuilder(60)
					.append(xpathBody())
					.append(xpathMessageID(SESSIONS_LIST))
					.append(xpathChildSession())
					.append(xpathChildSessionID())
					.append("[." + "=" + session + "]")
					.toString();
			// A 0xFFFF-byte buffer, larger than any UDP payload; the same packet and InputSource
			// serve every datagram.
			byte[] message = new byte[0xFFFF];
			DatagramPacket packet = new DatagramPacket(message, message.length);
			String result = null;
			do {
				udp.receive(packet);
				input.setByteStream(new ByteArrayInputStream(packet.getData(),
						packet.getOffset(), packet.getLength()));
				// For session 7 the query is /ds_phydim[@msg_id="1001"]/session/session_id[.=7],
				// which yields the matching session_id text.
				result = xpath.evaluate(query, input);
				// an empty result means the wanted session is not in this packet
			} while (result == null || result.length() == 0);

			/* session was found */
			return packet.getAddress();

		} catch (XPathExpressionException e) {
			e.printStackTrace();
			// Rethrown as IOException so run ends the session as it would for a network failure.
			throw new IOException(e);

		} finally {
			udp.close();
		}
	}

	private void connectUserToSession() throws IOException {

		XmlSerializer serializer = Xml.newSerializer();

		// Written straight to the socket; no reply is read here, so the server's answer reaches
		// receiveFile, which skips it unless it is a content message.
		serializer.setOutput(tcp.getOutputStream(), "UTF-8");
		serializer.startDocument("UTF-8", null);
		serializer.startTag(null, MESSAGE_BODY_TAG);
		serializer.attribute(null, MESSAGE_MSG_ID,
				"" + SESSION_CONNECTION_REQUEST);

		serializer.startTag(null, MESSAGE_SESSION_ID_TAG);
		serializer.text("" + session);
		serializer.endTag(null, MESSAGE_SESSION_ID_TAG);

		serializer.startTag(null, USER_NAME_TAG);
		serializer.text(user);
		serializer.endTag(null, USER_NAME_TAG);

		serializer.endTag(null, MESSAGE_BODY_TAG);
		serializer.endDocument();
	}

	/**
	 * Reads what Utils.copyBlocking yields from the socket into memory, keeps it only if it is a
	 * content message with a payload type, and writes the raw bytes between the payload tags to a
	 * new file of that type.
	 */
	private void receiveFile() throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Utils.copyBlocking(tcp.getInputStream(), baos);
		byte[] data = baos.toByteArray();

		// no data available
		if (data.length == 0)
			return;

		// get type
		int type;
		try {
			InputSource input = new InputSource(new ByteArrayInputStream(data));
			String query = xpathBody() + xpathMessageID(SENDING_CONTENT_DATA)
					+ xpathChildContentPayloadType();
			String result = xpath.evaluate(query, input);
			if (result == null || result.trim().length() == 0)
				return;
			// The number selects the file kind through FileType.newFile, matching what the sender
			// wrote from contentPayloadType.
			type = Integer.parseInt(result);

		} catch (XPathExpressionException e) {
			// not a well-formed message, ignore it
			return;
		}

		// cut the payload out of the raw message
		String dataString = new String(data, "ISO-8859-1");
		// ISO-8859-1 maps each byte to one char and back, so char indexes are byte offsets and the
		// payload keeps its raw bytes; indexOf finds "content_payload>" at i, and adding the tag's
		// 15 characters plus 1 gives i+16, just past the '>'; content_payload_type cannot match
		// because '_' follows its shared prefix.
		int offset = dataString.indexOf(MESSAGE_CONTENT_DATA_PAYLOAD_TAG + ">")
				+ MESSAGE_CONTENT_DATA_PAYLOAD_TAG.length() + 1;
		// lastIndexOf takes the final closing tag, so a payload that itself contains that text is
		// kept whole.
		dataString = dataString.substring(offset,
				dataString.lastIndexOf("</" + MESSAGE_CONTENT_DATA_PAYLOAD_TAG));
		File file = FileType.newFile(type);
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(dataString.getBytes("ISO-8859-1"));
		} finally {
			os.close();
		}

		/* send message. */
		final DatasharingListener la = listener;
		// listener is read once into a local, so a concurrent setListener(null) cannot clear it
		// between the check and the call.
		if (la != null)
			la.receivedFile(file);
	}

	/**
	 * The serializer writes the header and opening payload tag, the file bytes go straight to the
	 * socket unescaped, and the serializer then closes the tags; this is the layout receiveFile
	 * cuts apart.
	 */
	private void sendFile(File file) throws IOException {
		FileType type = FileType.get(file);

		XmlSerializer serializer = Xml.newSerializer();

		serializer.setOutput(tcp.getOutputStream(), "UTF-8");
		serializer.startDocument("UTF-8", null);
		serializer.startTag(null, MESSAGE_BODY_TAG);
		serializer.attribute(null, MESSAGE_MSG_ID, "" + SENDING_CONTENT_DATA);

		serializer.startTag(null, MESSAGE_CONTENT_DATA_PAYLOAD_TYPE_TAG);
		serializer.text("" + type.contentPayloadType());
		serializer.endTag(null, MESSAGE_CONTENT_DATA_PAYLOAD_TYPE_TAG);

		serializer.startTag(null, MESSAGE_CONTENT_DATA_PAYLOAD_TAG);

		/* send payload */
		serializer.flush();
		// The flush above pushes the serializer's buffered tags out before raw bytes go to the
		// same stream, keeping them in order.
		switch (type) {
		// For project files only a Project is constructed from the file; this branch writes no
		// bytes itself.
		case PRO:
			new Project(file);
			break;
		default:
			InputStream input;
			if (type == FileType.MEAS) {
				// remove non-used header for datasharing
				input = new FileInputStream(file);
				try {
					// add start
					tcp.getOutputStream().write(input.read()); // <
					// <? or <m
					int i = input.read();
					// For a file starting "<?xml ...?><m...", the first '<' is already written,
					// '?' marks the header, and the loop reads through the next '<', so the output
					// starts "<m..."; a file starting "<m" passes unchanged.
					if (i == '?') {
						// drop xml header
						for (;;)
							if ((i = input.read()) < 0 || i == '<')
								break;
					} else
						tcp.getOutputStream().write(i);
					Utils.copy(input, tcp.getOutputStream());
				} finally {
					input.close();
				}
			} else {
				// normal copy
				input = new FileInputStream(file);
				try {
					Utils.copy(input, tcp.getOutputStream());
				} finally {
					input.close();
				}
			}
			break;
		}
		// Flushed so the payload bytes reach the socket before the closing tags the serializer
		// writes.
		tcp.getOutputStream().flush();

		serializer.endTag(null, MESSAGE_CONTENT_DATA_PAYLOAD_TAG);

		serializer.endTag(null, MESSAGE_BODY_TAG);
		serializer.endDocument();
	}

	@Override
	public void run() {

		// Each step needs the one before: the search must be broadcast before listening, and the
		// TCP host is the sender of the matching reply.
		try {
			requestSessionList();
			tcp = new Socket(getServerAddressWhenSessionFound(), tcpPort);
			try {
				connectUserToSession();

				// Thread.interrupted also clears the flag; an interrupt during sleep surfaces
				// instead as InterruptedException.
				while (!Thread.interrupted()) {

					Thread.sleep(500);

					// poll wird vom input getriggert
					receiveFile();

					/* Schauen, ob sich neue Dateien anbieten. */
					File file = share.poll();
					if (file != null) {

						sendFile(file);
					}
					// A newline is written after every pass, whether or not a file was sent.
					tcp.getOutputStream().write('\n');
				}
			} finally {
				// Clearing tcp makes getState report CONNECTING until the thread ends, then
				// DISCONNECTED.
				tcp.close();
				tcp = null;
			}

		} catch (InterruptedException e1) {
			// An interrupt during sleep is the normal stop path, so it is logged at debug level;
			// other failures, including the UDP timeout, are logged as errors and end the thread.
			e1.printStackTrace();
			Log.d(TAG, "datasharing disconnected", e1);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "datasharing thread error", e);
		}
	}

	// XPath
	// ----------------------------------------------------------------------------------------------------------------------------------

	private String xpathBody() {
		// The helpers are concatenated into queries, e.g.
		// xpathBody()+xpathMessageID(2006)+xpathChildContentPayloadType() gives
		// /ds_phydim[@msg_id="2006"]/content_payload_type.
		return "/" + MESSAGE_BODY_TAG;
	}

	private String xpathMessageID(int id) {
		return "[@" + MESSAGE_MSG_ID + "=\"" + id + "\"]";
	}

	private String xpathChildSession() {
		return "/" + MESSAGE_SESSION_TAG;
	}

	private String xpathChildSessionID() {
		return "/" + MESSAGE_SESSION_ID_TAG;
	}

	private String xpathChildContentPayloadType() {
		return "/" + MESSAGE_CONTENT_DATA_PAYLOAD_TYPE_TAG;
	}

}
