package network365.management.slee.services;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import network365.management.sdk.api.ManagedObjectListener;
import network365.management.sdk.utils.Constants;

import org.apache.log4j.Category;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;

/** 
 * A network management service that receives logging events from remote
 * clients over TCP. New client connections are not accepted while the 
 * maximum allowed number of clients is reached.
 */
public final class LoggingService extends ManagedService {
	// Define the logger
	private static Logger local_log = Logger.getLogger("mzone.slee.LoggingService");

	/** The service type */
	public static final String TYPE = "LoggingService";
			  
	Properties props = null;

	final static int DEFAULT_MAX_CLIENTS = 100;

	String host = "localhost";
	ServerSocket listenSocket = null;
	ListenerThread listenThread = null;

	private int maxClients = DEFAULT_MAX_CLIENTS;
	int port = Constants.DEFAULT_LOGGING_SERVICE_PORT;

	private void init() {
	}

	/** 
	 * Get the maximum number of simultaneous client connections
	 * that will be allowed.
	 *
	 * @return The maximum number of simultaneous client connections
	 * that will be allowed
	 */
	public synchronized Integer getMaxClients() {
		return new Integer(maxClients);
	}

	/** 
	 * Set the maximum number of simultaneous client connections
	 * that will be allowed.
	 *
	 * @param newMaxClients the new maximum number of 
	 * simultaneous client connections that will be allowed
	 */
	public synchronized void setMaxClients(Integer newMaxClients) {
		maxClients = newMaxClients.intValue();
	}

	/**
	 *  Get the number of the TCP port on which to listen. 
	 *
	 * @return The number of the TCP port on which to listen
	 */
	public synchronized Integer getPort() {

		return new Integer(port);
	}

	/**
	 * Set the number of the TCP port on which to listen for 
	 * connections from remote LoggingService clients.
	 * Setting this attribute while the managed service is
	 * running will cause it to stop listening for client connections
	 * on the current port and start listening for new 
	 * connections on the specified new port.
	 *
	 * @param newPort The new number of the TCP port on which to listen
	 */
	public void setPort(Integer newPort) {
		 // newPort is unboxed for the comparison, so null throws NullPointerException.
		 if (port == newPort) {
			 return;
		 }
		 port = newPort;
		 
		 // Before the first start there is no listener, and the new port is used when onStart()
		 // creates one.
		 if (listenThread != null) {
			try {
				listenThread.changePort(port);
			}
			catch(IOException e) {	
				e.printStackTrace();
			}
		}
	}  

	/**
	 * Start the logging service and begin accepting remote client requests
	 * to log on the specified port.
	 */
	public void onStart() throws Exception {	
		
		init();
		// A Thread object can be started only once. Later starts reuse the ListenerThread but run
		// it inside a new Thread.
		if (listenThread == null) {
			listenThread = new ListenerThread(this, port);
			listenThread.startListener();
			listenThread.start();
		} else {
			listenThread.startListener();
			Thread t = new Thread(listenThread);
			t.start();
		}
	}
	
	/**
	 * Stop the logging service.
	 */
	public void onStop() throws Exception {
			// Stopping closes the listen socket. The client handlers are shut down by the listener
			// thread when its loop exits.
			listenThread.stopListener();
	}
	
	public void run() {}
	
	public java.util.Iterator getChildren () {
		return null;
	}
	
	public java.lang.String getType() {
		return TYPE;
	}

	public Properties getConfiguration()
	{
		Properties prop = new Properties();
		// Values are stored as decimal strings, e.g. port 4560 becomes "4560", which
		// setConfiguration() parses back.
		prop.setProperty("port",""+port);
		prop.setProperty("maxClients", ""+maxClients);

		return prop;
	}

	public void setConfiguration(Properties configuration)
	throws Exception
	{
		// Both keys are required. A missing key makes parseInt throw NumberFormatException. A
		// running listener keeps its current port.
		port = Integer.parseInt(configuration.getProperty("port"));
		maxClients = Integer.parseInt(configuration.getProperty("maxClients"));
	}
		
	public void registerManagedObjectListener( ManagedObjectListener listener ) {}
	public void unregisterManagedObjectListener( ManagedObjectListener listener ) {}
					
	/*
	 * A seperate thread instantiated by the ListenerThread that 
	 * deals with events coming from a single remote client.
	 ****************************************************************/
	static class ClientEventHandler extends Thread {

		/** Classes that make up a serialized logging event. */
		private static final List EVENT_CLASSES = Arrays.asList(new String[] {
			"org.apache.log4j.spi.LoggingEvent",
			"org.apache.log4j.spi.LocationInfo",
			"org.apache.log4j.spi.ThrowableInformation",
			"org.apache.log4j.Level",
			"org.apache.log4j.Priority",
			"java.util.Hashtable",
			"java.lang.String",
			"[Ljava.lang.String;",
			"java.lang.Boolean",
			"java.lang.Number",
			"java.lang.Integer",
			"java.lang.Long"
		});

		Socket socket;
		LoggerRepository hierarchy;
		ObjectInputStream ois;
		Logger local_logger;
		ListenerThread parent;
		volatile boolean shutdown;
		
		private final LoggingService loggingService;

		public ClientEventHandler(final LoggingService ls, ListenerThread parent, Socket socket, 
			LoggerRepository hierarchy, Logger local_logger) {
			
			this.loggingService = ls;
			
			shutdown = false;
			this.socket = socket;
			this.hierarchy = hierarchy;
			this.local_logger = local_logger;
			this.parent = parent;

			try {
				ois = new ObjectInputStream(new BufferedInputStream(socket.getInputStream())) {
					protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Only the classes named in EVENT_CLASSES may be deserialized. Any other
						// class in the stream raises InvalidClassException, which run() catches as
						// an IOException, so the connection is closed.
						if (!EVENT_CLASSES.contains(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in logging event stream");
						}
						return super.resolveClass(desc);
					}
				};
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Set the shutdown attribute.
		 */
		public void setShutdown(boolean shutdown) {
			this.shutdown = shutdown;
			if (shutdown) {
				// a blocked read only ends when the socket is closed
				try {
					socket.close();
				}
				catch (IOException e) {
				}
			}
		}

		public void run() {
			
			try {
				while (!shutdown) {

					// The allow list also admits String and the other value classes at top level.
					// A top-level object that is not a LoggingEvent throws ClassCastException,
					// which the generic catch handles by closing the connection.
					LoggingEvent remoteEvent = (LoggingEvent) ois.readObject();
					
					Category remoteLogger = hierarchy.getLogger(remoteEvent.getLoggerName());
					Priority loggingLevel = remoteEvent.getLevel();
					// Events below the effective level of the same-named local logger are dropped
					// here, so the server's own log configuration filters remote events.
					if (!loggingLevel.isGreaterOrEqual(remoteLogger.getEffectiveLevel())) {
						continue;
					}
					remoteLogger.callAppenders(remoteEvent);
				}
			}
			catch (EOFException e) {
				local_logger.info(new StringBuffer().append("Client at address ").append(socket.getInetAddress()).append(" has closed the connection.").toString());
			}
			catch (SocketException e) {
				local_logger.info(new StringBuffer().append("Caught java.net.SocketException on connection for client at address ").append(socket.getInetAddress()).append(": ").append(e).toString());
			}
			catch (IOException e) {
				local_logger.info(new StringBuffer().append("Caught java.io.IOException on connection for client at address ").append(socket.getInetAddress()).append(": ").append(e).toString());
			}
			catch (Exception e) {
				local_logger.error(new StringBuffer().append("Unexpected exception on connection for client at address ").append(socket.getInetAddress()).append(": ").append(e).toString());
			}
			
			try {
				local_logger.info(new StringBuffer().append("Closing connection for cient at address ").append(socket.getInetAddress()).toString());
				ois.close();
			}
			catch(Exception e) {
				local_logger.info(new StringBuffer().append("Failed to close connection for client at address ").append(socket.getInetAddress()).append(": ").append(e).toString());
			}

			// This runs on every exit path from the read loop, so the listener can resume
			// accepting once a slot frees up.
			parent.decrementClients();
		}
	}

	/*
	 * Listener class to receive remote log connections
	 ****************************************************************/
	static class ListenerThread extends Thread {
	
		int listen_port = 0;
		boolean isStopped = true;
		int clientCount = 0;
		Object clientMutex = null;
		List clients = new ArrayList();
		
		private final LoggingService loggingService;
		
		public ListenerThread(final LoggingService ls, int listen_port) {
			
			this.loggingService = ls;
			
			clientMutex = new Object();
			this.listen_port = listen_port;
		}
		
		public void changePort(int listen_port) throws IOException {
			this.listen_port = listen_port;
			if (isStopped) {
				// the new port is opened when the listener starts
				return;
			}
			// Closing the old socket wakes the blocked accept() in run().
			if (loggingService.listenSocket != null) {
				loggingService.listenSocket.close();
			}
			loggingService.listenSocket = new ServerSocket(this.listen_port);
			local_log.info(new StringBuffer().append("LoggingService listening for client connections on port ").append(this.listen_port).toString());
		}

		/**
		 *  Thread safe increment.
		 * 
		 * @return The new number of simultaneous client connections
		 */
		private int incrementClients() {
			synchronized(clientMutex) {
				clientCount++;
				return clientCount;
			}
		}
		
		/**
		 * Thread safe decrement.  Notify listener thread in case it has
		 * been blocked from accepting new connections because the maximum
		 * number of clients was reached.
		 */
		private void decrementClients() {
			synchronized(clientMutex) {
				// Never let the count drop below zero.
				if (clientCount <= 0) {
					return;
				}
				clientCount--;
				clientMutex.notify();
			}
		}

		/**
		 * Stop listening and closedown active client connections.
		 */
		public void stopListener() {

			if(isStopped == true) {
				return;
			}
			isStopped = true;
		
			try {
				local_log.info(new StringBuffer().append("LoggingService listener on port ").append(listen_port).append(" is now closing.").toString());
				loggingService.listenSocket.close();
			}
			catch(IOException e) {
				local_log.warn(new StringBuffer().append("LoggingService listener on port ").append(listen_port).append(" failed to close.").toString());
			}
		}
		
		/** 
		 * Listen for client connections.
		 */
		public void startListener () {
		
			if (isStopped == false) {
				return;
			}
			try {
				loggingService.listenSocket = new ServerSocket (listen_port);
				local_log.info (new StringBuffer().append("LoggingService listening for client connections on port ").append(listen_port).toString());
				isStopped = false;
				// Each start gets a fresh list. Handlers from the previous run were already told
				// to shut down when that run's loop ended.
				clients = new ArrayList();			
			}    
			catch (IOException e) {
				local_log.error (new StringBuffer().append("Failed to create LoggingService listener on port ").append(listen_port).toString());
			}   
		}
		
		public void run() {

			try {

				while (!isStopped) {

					Socket clientSocket = null;
					
					try {
						clientSocket = loggingService.listenSocket.accept();
					} 
					catch (SocketException se) {
						// Closing the listen socket from stopListener() or changePort() ends a
						// blocked accept() with a SocketException. When still running, the loop
						// retries on the socket that changePort() put in place.
						if(isStopped) {
							break;
						}
						else {
							continue;
						}
					}

					local_log.info (new StringBuffer().append("Accepted new client SocketAppender connection from address: ").append(clientSocket.getInetAddress()).toString());
					
					local_log.info ("Starting new SocketNode.");
					LoggerRepository hierarchy = LogManager.getLoggerRepository();
					Thread ceh_thread = new ClientEventHandler(loggingService, this, clientSocket, hierarchy, local_log);
					// Handlers stay in the list after they finish, until the next start.
					clients.add((ClientEventHandler)ceh_thread);
					// The count is raised before the handler starts, so a handler that ends at
					// once cannot decrement first.
					incrementClients();
					ceh_thread.start();
					
					// After each accepted connection, the listener blocks while the count is at or
					// above maxClients. decrementClients() wakes it.
					synchronized(clientMutex) {
						while(clientCount >= loggingService.maxClients) {
							try {
								clientMutex.wait();
							}
							catch (InterruptedException ie) {
								// An interrupt only ends the wait if the listener was stopped;
								// otherwise it keeps waiting for a free slot.
								if (isStopped) {
									break;
								}
							}
						}
					}
				}

				// shutdown clients
				for(int client_count = 0; client_count<clients.size(); client_count++) {
					((ClientEventHandler)clients.get(client_count)).setShutdown(true);
				}
			} 
			catch (IOException e) {
				// For any other I/O error, isStopped is set first so that startListener() does not
				// return early. It stays true only if the new socket cannot be opened.
				if (isStopped) {
					return;
				}
				local_log.error(new StringBuffer().append("Unexpected exception on listener socket: ").append(e).toString());
				isStopped = true;
				startListener();
				if(isStopped) {
					local_log.error("Unable to re-open new listener socket; listener is stopping");
				}	
			}
		}
	}
}
