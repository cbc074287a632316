/*
 * Lets PLM reports call a remote embedded-systems REST service for extra types, methods and method
 * results. initialize finds the service URL, posts the tenant and a CAS proxy ticket to its
 * "initialize" endpoint, and on HTTP 200 stores the base URL and the session cookies. Every later
 * call checks that base URL and returns early or defers to the parent connector while it is null.
 * fillTypes and fillMethodsOfType add the service's types and methods to the data model, and
 * invoke posts calls to "execute" and turns the JSON reply into a string, an SVG image, an object
 * or a list of objects. Resolved types are cached until afterReportGeneration clears the cache and
 * posts "dispose".
 */
package com.lanvebex.rgn.embeddedsystems;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.AbstractPLMConnector;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.HttpRequestInfo;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.datamodel.DataModel;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.rgn.embeddedsystems.data.EmbeddedSystemsRGNExecuteInput;
import com.lanvebex.rgn.embeddedsystems.data.EmbeddedSystemsRGNMethod;
import com.lanvebex.rgn.embeddedsystems.data.EmbeddedSystemsRGNMethodParameter;
import com.lanvebex.rgn.embeddedsystems.data.EmbeddedSystemsRGNResultObject;
import com.lanvebex.rgn.embeddedsystems.data.EmbeddedSystemsRGNResultObjectList;
import com.lanvebex.rgn.embeddedsystems.data.EmbeddedSystemsRGNType;
import com.lanvebex.rgn.embeddedsystems.data.itf.IEmbeddedSystemsRGNResult;
import com.lanvebex.rgn.embeddedsystems.utils.JsonUtils;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;
import jakarta.json.JsonWriter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.Assertion;

public class CATEmbeddedSystemsConnector extends AbstractPLMConnector {
	/**
	 * In-memory cookie store that accepts every cookie. saveCookie fills it from the initialize
	 * response, and injectCookie reads it so later requests carry the same service session.
	 */
	CookieManager cookieMgr = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	private static final String EMBEDDEDSYSTEMS_SERVICE = "embeddedsystems";
	/**
	 * Base URL ending in "/EmbeddedSystems/rgn/", set only after a successful initialize. Endpoint
	 * names are appended directly, e.g. base + "methods". Null means the service is inactive.
	 */
	private String embeddedSystemsrgnUrl = null;
	/**
	 * The four category labels tag each Method built in parseMethodsResult. invoke and
	 * private_invoke compare Method.getCategory() against them to decide whether a call goes to
	 * the remote service.
	 */
	private static final String EEA_ExternalMethod ="Embedded Systems External Methods";
	private static final String EEA_CAST ="Embedded Systems Type Cast";
	private final String EEA_Navigation ="Embedded Systems Navigation";
	private final String EEA_Attribute ="Embedded Systems Attributes";
	
    /**
     * Base method IDs per category. parseMethodsResult adds the connector ID from the
     * configuration, so with connector ID 3 a navigation method gets 5003. Under one
     * configuration, all methods of a category get the same ID.
     */
    private int indexMethodNav = 5000;
    private int indexMethodAtt = 6000;
    private int indexMethodExternal = 7000;
    private int indexMethodCast = 8000;

	/**
	 * Posts {"typeName": simple name} to base + "methods" and, on HTTP 200, adds the returned
	 * methods to the type. Any other status adds nothing and raises nothing. Any exception is
	 * logged and rethrown as a ConnectorException.
	 */
	@Override
	public void fillMethodsOfType(RequestNfo reqInfo, Type type) throws ConnectorException {
		
		if (embeddedSystemsrgnUrl == null) return;
		
		try {
			
			HttpURLConnection urlconnection = createUrlConnection(embeddedSystemsrgnUrl + "methods");
			// The body must be written and its stream closed before getResponseCode, because that
			// call sends the request.
			createInputMethods(type, urlconnection.getOutputStream());
			if (urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				parseMethodsResult(type, urlconnection.getInputStream(), this.reqInfo);		
			}
	
		}
		catch(Exception e) {
			Logger.printStackTrace(e);
			throw new ConnectorException(e );
		}
	}
	/**
	 * Reads {"methods":[...]}. A missing array yields no methods, and entries that are not JSON
	 * objects are skipped. Each parsed entry then becomes a Method with a category, an ID, a
	 * cardinality, a return type and its parameters.
	 */
	public void parseMethodsResult(Type t , InputStream istream , RequestNfo reqInfo) {
		List<EmbeddedSystemsRGNMethod> methods = new ArrayList<>();
		JsonReader reader = JsonUtils.READER_FACTORY.createReader(new BufferedInputStream(istream));
		JsonObject json = reader.readObject();
		JsonArray jsonMethods = json.getJsonArray("methods");
		if (jsonMethods != null) {
			for (JsonValue value : jsonMethods) {
				if (value instanceof JsonObject) {
					JsonObject jsonMethod = (JsonObject)value;
					EmbeddedSystemsRGNMethod method = new EmbeddedSystemsRGNMethod();
					method.fromJson(jsonMethod);
					methods.add(method);
				}
			}
		}			
			
		reader.close();		
		// The reader is closed first; the mapping loop uses only the parsed list.
		for (EmbeddedSystemsRGNMethod embeddedSystemsMethod  : methods) {
			String category = EEA_Attribute;
			int baseIndex =indexMethodAtt;
			// Method type 0 to 3 selects the category and base ID. Any other value keeps the
			// attribute defaults set just above.
			switch (embeddedSystemsMethod.getMethodType()) {
			case 0 : {category = EEA_Attribute;  baseIndex = indexMethodAtt;break;}
			case 1 : {category = EEA_Navigation; baseIndex = indexMethodNav;break;}
			case 2 : {category = EEA_ExternalMethod; baseIndex = indexMethodExternal;break;}
			case 3 : {category = EEA_CAST; baseIndex = indexMethodCast; break;}
			}

			// Cardinality 0 means single and required, 1 means optional single, and 2 means
			// multiple. Multiple wins over optional, so optional plus multiple gives 2.
			int cardinality = 0; // cardinality single , what is optional or not
			if (embeddedSystemsMethod.isMultiple()) cardinality = 2; 
			if (embeddedSystemsMethod.isOptional() && !embeddedSystemsMethod.isMultiple()) cardinality = 1;			
			
			// "String" maps to the standard string without a lookup, and "Image" ends as the
			// standard image even after the lookup. Any other name goes through findType. If that
			// lookup fails, the whole method is skipped.
			String typeName = embeddedSystemsMethod.getReturnType();
			Type ENOmethodReturnType = Util.STANDARD_STRING;

			if (!"String".equals(typeName)) ENOmethodReturnType = findType(typeName, reqInfo);
			if ("Image".equals(typeName)) ENOmethodReturnType = Util.STANDARD_IMAGE;

			if (ENOmethodReturnType != null) {
				// Method ID = category base + connector ID, e.g. 6000 + 3 = 6003 for an attribute.
				int methodID =baseIndex + getConfig(reqInfo).getConnectorID(this);
				Method m = new Method(embeddedSystemsMethod.getName(), embeddedSystemsMethod.getDisplayName(), embeddedSystemsMethod.getName(), category, methodID, cardinality , ENOmethodReturnType);
	            List<EmbeddedSystemsRGNMethodParameter> embeddedSystemsMethodParameters = embeddedSystemsMethod.getParameters();
	            if (embeddedSystemsMethodParameters != null && !embeddedSystemsMethodParameters.isEmpty()) {
		            for (EmbeddedSystemsRGNMethodParameter  embeddedSystemsMethodParameter : embeddedSystemsMethodParameters) {
	                    MethodParameter methodParameter = new MethodParameter();
	                    methodParameter.setCardinality(embeddedSystemsMethodParameter.getCardinality());
	                    methodParameter.setLabel(new HardcodedString(embeddedSystemsMethodParameter.getDisplayName()));
	                    methodParameter.setName(embeddedSystemsMethodParameter.getName());
	                    
	                    // Parameters default to the standard string. A parameter whose type cannot
	                    // be resolved is dropped, but the method is still added with its other
	                    // parameters.
	                    Type pType = Util.STANDARD_STRING;
	                    if (!"String".equals(embeddedSystemsMethodParameter.getType())) {
	                    	pType = findType(embeddedSystemsMethodParameter.getType(), reqInfo);
	                    }
	                    if (pType != null) {
		                    methodParameter.setType(pType);
		                    m.addParameter(methodParameter);                                	
	                    }
		            }                        	                        	
	            }
	
				t.addMethod(m);				
			}
		}
	}
	

	/**
	 * Writes {"typeName": simple name}. Closing the JsonWriter also closes the buffered wrapper
	 * and the connection's output stream beneath it.
	 */
	public void createInputMethods(Type type, OutputStream out) {
		
		JsonObjectBuilder job = JsonUtils.BUILDER_FACTORY.createObjectBuilder();
		JsonWriter writer = JsonUtils.WRITER_FACTORY.createWriter(new BufferedOutputStream(out));
		job.add("typeName", type.getSimpleName());
		JsonObject jsonObject = job.build();			
		writer.writeObject(jsonObject);
		writer.close();					
		
	}	

	/**
	 * Maps a simple name to its resolved Type. A stored null looks the same as a missing key to
	 * get, so an unresolved name is looked up again each time. afterReportGeneration clears this
	 * cache.
	 */
	Map<String, Type> mapTypes = new HashMap<>();
	
	/**
	 * Returns the cached Type for the name, or resolves it once through internal_FindType and
	 * stores the result.
	 */
	public Type findType(String simpleName, RequestNfo reqInfo) {
		Type requiredType = mapTypes.get(simpleName);
		if (requiredType == null) {
			requiredType = internal_FindType(simpleName, reqInfo);
			mapTypes.put(simpleName, requiredType);
		}
		return requiredType;
	}
	
    private ConnectorConfigurationItf config;

	/**
	 * Returns the config field when it is set, otherwise the ConnectorConfigurationItf held in the
	 * request info.
	 */
	public ConnectorConfigurationItf getConfig(RequestNfo reqInfo) {
		if (config != null) return config;
        return reqInfo.getProperty(ConnectorConfigurationItf.class);
	}
	

	/**
	 * First tries the qualified names "PLM." + name, then "EmbeddedSys." + name, in the data
	 * model. A failure there is logged and the search goes on. Next it scans all types for a
	 * simple name equal to the name or prefixed by "VPLMtyp/", "VPLMrel/", "rel_VPLMrel/" or
	 * "rel_", e.g. "Bus" matches "VPLMrel/Bus". The first match in list order wins, and null means
	 * no match.
	 */
	private Type internal_FindType(String simpleName, RequestNfo reqInfo) {

		try {
			DataModel plmDataModel = getConfig(reqInfo).getDataModel();
			Type defaultTypeMapping = plmDataModel.getTypeForName("PLM." + simpleName);
			if (defaultTypeMapping != null) {
				return defaultTypeMapping;
			}
			defaultTypeMapping = plmDataModel.getTypeForName("EmbeddedSys." + simpleName);
			if (defaultTypeMapping != null) {
				return defaultTypeMapping;
			}
		}
		catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		
		List<Type> allTypes = new ArrayList<>();
		Object o;
		try {
			// getAllTypes is called by reflection. If the method is missing, fails, or returns
			// something other than a List, allTypes stays empty and the lookup returns null.
			o = DataModel.class.getMethod("getAllTypes").invoke(getConfig(reqInfo).getDataModel());
			if (o instanceof List<?>) {
				allTypes = (List<Type>)o;
			}
		}
		catch (NoSuchMethodException e) {
			Logger.printStackTrace(e);
		}
		catch (Exception e) {
			Logger.printStackTrace(e);
		}

		for (Type type : allTypes) {
			String currentSimpleName = type.getSimpleName();
			if (currentSimpleName.equals(simpleName) ||
					currentSimpleName.equals("VPLMtyp/" + simpleName) ||
					currentSimpleName.equals("VPLMrel/" + simpleName) ||
					currentSimpleName.equals("rel_VPLMrel/" + simpleName) ||
					currentSimpleName.equals("rel_" + simpleName) ) {
				return type;
			}
		}
		return null;
	}
	
	/**
	 * Posts to base + "types" with no body and, on HTTP 200, adds the returned types to the
	 * structure. Exceptions are logged and rethrown as a ConnectorException.
	 */
	@Override
	public void fillTypes(RequestNfo reqInfo, TypeStructure ts) throws ConnectorException {
		if (embeddedSystemsrgnUrl == null) return;
		
		try {
			HttpURLConnection urlconnection = createUrlConnection(embeddedSystemsrgnUrl  + "types");
			if (urlconnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				
				parseFillTypeResult(ts, urlconnection.getInputStream() , this.reqInfo);		
			}
		}
		catch(Exception e) {
			Logger.printStackTrace(e);
			throw new ConnectorException(e );
		}
	}
	
	/**
	 * Reads {"types":[...]} and works in two passes. The first creates every listed type, and the
	 * second links supertypes. This order lets a type name a supertype that appears later in the
	 * list. Supertypes not found in the structure are skipped.
	 */
	public void parseFillTypeResult(TypeStructure ts, InputStream istream , RequestNfo reqInfo) {
		List<EmbeddedSystemsRGNType> embeddedSystemsTypes = new ArrayList<>();
		JsonReader reader = JsonUtils.READER_FACTORY.createReader(new BufferedInputStream(istream));
		JsonObject json = reader.readObject();
		JsonArray   jsonTypes = json.getJsonArray("types");
		if (jsonTypes != null) {
			for (JsonValue value : jsonTypes) {
				if (value instanceof JsonObject) {
					JsonObject jsonType = (JsonObject)value;
					EmbeddedSystemsRGNType embeddedSystemsType = new EmbeddedSystemsRGNType();
					embeddedSystemsType.fromJson(jsonType);
					embeddedSystemsTypes.add(embeddedSystemsType);
				}
			}
		}			
			
		reader.close();		

		for (EmbeddedSystemsRGNType embeddedSystemsType : embeddedSystemsTypes) {			
			 getOrCreateType(embeddedSystemsType, ts , reqInfo);
		}
		
		for (EmbeddedSystemsRGNType embeddedSystemsType : embeddedSystemsTypes) {		
			Type type = findType(embeddedSystemsType.getName(), ts);			
			   for (EmbeddedSystemsRGNType embeddedSystemsRGNSuperType : embeddedSystemsType.getSuperTypes()) {
                   Type superType = findType(embeddedSystemsRGNSuperType.getName(), ts);
                   if (superType != null)  {
                       type.addSupertype(superType);                                   
                   }
			    }
           }
		
	}

	/**
	 * Linear search of the structure by simple name. It returns the first match, or null.
	 */
	private Type findType(String typeName, TypeStructure ts) {
		for (Type type : (Collection<Type>) (Collection) ts.getTypes()) {
			if (typeName.equals(type.getSimpleName())) return type;
		}
		return null;
	}

	/**
	 * Creates the type through EmbeddedSystemsCreateTypeFactory, using the name as qualified by
	 * the configuration. The returned Type is not kept here.
	 */
	private void getOrCreateType(EmbeddedSystemsRGNType type, TypeStructure ts, RequestNfo reqInfo) {
		
		EmbeddedSystemsCreateTypeFactory.createType(this, ts, type.getName(), getConfig(reqInfo));
	}
	
	/**
	 * Runs the parent initialize first and stops if the base URL is already set. A MatrixException
	 * while reading the helper, MyApps URL or platform id is printed and leaves them null, which
	 * skips the rest. Without a CAS assertion in the session, the connector stays inactive. A
	 * failed response leaves the base URL null, so a later initialize retries. IOExceptions are
	 * logged.
	 */
	@Override
	public void initialize(RequestNfo reqInfo) throws ConnectorException {
		super.initialize(reqInfo);
        if (embeddedSystemsrgnUrl != null) return;

    	MyAppsHelper helper = null;
    	String myAppsUrl = null;
    	String tenant = null;
        try {
        	helper = new MyAppsHelper(reqInfo);
			myAppsUrl = MyAppsHelper.getMyAppsServiceUrl(reqInfo);
			tenant =  MyAppsHelper.getPlatformId(reqInfo);			
		} catch (MatrixException e1) {
			e1.printStackTrace();
		}
        
        if (helper != null && tenant != null && myAppsUrl != null) {
	        try {
				String url = helper.getServiceUrl(EMBEDDEDSYSTEMS_SERVICE);
	            if (url != null)
	            {
	            	
					Assertion assertion = getAssertion(reqInfo);
					if (assertion == null) {
						System.out.println("Can not initilize connector ");
						return;
					}
					
					AttributePrincipal principal = assertion.getPrincipal();	
					String embeddedSystemsUrl = url + "/EmbeddedSystems/rgn/";	
					// The proxy ticket is requested for the base URL itself and URL-encoded in
					// UTF-8, because it travels as a query parameter next to the tenant.
					String service = embeddedSystemsUrl  + "initialize?tenant="+ tenant + "&ticket=" + URLEncoder.encode(principal.getProxyTicketFor(embeddedSystemsUrl), "UTF-8" );
					// No cookie is sent yet; this response is the one that supplies the session
					// cookies.
					HttpURLConnection urlConnection = createUrlConnection(service , false);
		            createInitInput(myAppsUrl, tenant, urlConnection.getOutputStream());
		            
		            int responseCode = urlConnection.getResponseCode();
		            if (responseCode == HttpURLConnection.HTTP_OK) {
						// The base URL is set only on HTTP 200, so every other outcome keeps the
						// service inactive.
						embeddedSystemsrgnUrl = embeddedSystemsUrl;
						saveCookie(urlConnection);
		            }
		            else {
		                // Because redirects are not followed, a status such as 302 arrives here.
		                // For a status below 400 the response body is printed, and the error
		                // stream is printed whenever one exists.
		                if ( responseCode < HttpURLConnection.HTTP_BAD_REQUEST && urlConnection.getInputStream() != null) {
		                	System.out.println("InputStream " + getAsString( urlConnection.getInputStream()));
		                }
		                if ( urlConnection.getErrorStream() != null) {
		                	System.out.println("ErrorStream " + getAsString( urlConnection.getErrorStream()));
		                }
		            }
		            
	            }
	        }
	        catch(IOException e) {
	        	Logger.printStackTrace(e);
	        }
        }
	}
	
	/**
	 * Takes the session from the servlet request without creating one, or else from
	 * HttpRequestInfo. It returns the "_const_cas_assertion_" attribute when that is an Assertion,
	 * and otherwise returns null.
	 */
	private Assertion getAssertion(RequestNfo reqInfo) {
		HttpServletRequest httpServletRequest = reqInfo.getProperty(HttpServletRequest.class);

		HttpSession session = null;
        if (httpServletRequest != null) {
	            session = httpServletRequest.getSession(false);
        }
        else {
        	HttpRequestInfo httpRequestInfo = reqInfo.getProperty(HttpRequestInfo.class);
        	session = (HttpSession) httpRequestInfo.httpSession;
        }            
         
		Assertion assertion = null;
		if (session != null) {
		    Object oAssertion = session.getAttribute("_const_cas_assertion_");
		    if( oAssertion != null && oAssertion instanceof Assertion) assertion = (Assertion)oAssertion;
		}
		
		return assertion;                
	}
	
	/**
	 * Writes {"myAppsUrl": ..., "tenant": ...} and closes the writer, which closes the
	 * connection's output stream.
	 */
	public void createInitInput(String myAppsUrl, String tenant, OutputStream out) {

		JsonObjectBuilder job = JsonUtils.BUILDER_FACTORY.createObjectBuilder();
		JsonWriter writer = JsonUtils.WRITER_FACTORY.createWriter(new BufferedOutputStream(out));
		job.add("myAppsUrl", myAppsUrl);
		job.add("tenant", tenant);
		
		JsonObject jsonObject = job.build();			
		writer.writeObject(jsonObject);
		writer.close();	
		
	}
	/**
	 * Goes to the remote service only when all three hold: the service is initialized, the
	 * method's category is one of the four labels, and the object is an EnoviaObject. Every other
	 * case uses the parent. Exceptions from the remote path are rethrown as a ConnectorException
	 * carrying only the message.
	 */
	@Override
	public Object invoke(UniObject ufObject, Method method, Object... args) throws ConnectorException {
		if (embeddedSystemsrgnUrl == null) return super.invoke(ufObject, method, args);
		
		if (!method.getCategory().equals(EEA_Attribute) && 
			!method.getCategory().equals(EEA_Navigation) &&
			!method.getCategory().equals(EEA_ExternalMethod) && 
			!method.getCategory().equals(EEA_CAST)
				)
			return super.invoke(ufObject, method, args);

		if (ufObject instanceof EnoviaObject) {
			try {
				return private_invoke((EnoviaObject)ufObject, method, args);
			} catch (Exception e) {
				throw new ConnectorException(e.getMessage() );
			}
		}
		else 
			return super.invoke(ufObject, method, args);
	}

	/**
	 * Posts the method name, object id and arguments to base + "execute" and returns the parsed
	 * reply on HTTP 200. A non-200 status, a logged exception or an inactive service falls
	 * through. Then a cardinality of 1 (optional single) returns null, and any other cardinality
	 * throws a ConnectorException naming the method and type.
	 */
	protected Object private_invoke(EnoviaObject nObject, Method method, Object... args) throws Exception {
	    
		if (method.getCategory().equals(EEA_Attribute) || 
				method.getCategory().equals(EEA_Navigation) ||
				method.getCategory().equals(EEA_ExternalMethod) || 
				method.getCategory().equals(EEA_CAST)
					) {
		
			try {
				if (embeddedSystemsrgnUrl == null) return null;

				HttpURLConnection urlConnection = createUrlConnection(embeddedSystemsrgnUrl + "execute");
	            //Create to stream input
				createInputExecute(method, nObject.getId(), urlConnection.getOutputStream() ,args);
	            
				// Calling getResponseCode after the body stream is closed is what sends the
				// request.
				int responseCode = urlConnection.getResponseCode();
	            
	            if (responseCode == HttpURLConnection.HTTP_OK) {
					return parseExecuteResult(method, urlConnection.getInputStream(), reqInfo);
	            }
			}
			catch(Exception e) {
				Logger.printStackTrace(e);
			}
		}
    	if (method.getCardinality() == 1)
    		return null;
    	throw new ConnectorException("Cannot execute this method " + method.getLabelOrName() + " for this Type " + nObject.getType().getSimpleName() );
	}
	
	/**
	 * Same as the two-argument form with the stored session cookies attached.
	 */
	public HttpURLConnection createUrlConnection(String urlString) throws MalformedURLException, ProtocolException, IOException {
		return createUrlConnection(urlString, true);		
	}
	
	/**
	 * Each connection is a JSON POST with no caching, no followed redirects, and both input and
	 * output enabled. When useCookie is true, the Cookie header comes from cookieMgr for this URL.
	 */
	public HttpURLConnection createUrlConnection(String urlString, boolean useCookie) throws MalformedURLException, IOException, ProtocolException {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
        // Redirects are not followed for this connection.
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestMethod("POST");
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        if (useCookie) urlConnection.addRequestProperty("Cookie" , injectCookie(urlConnection));
        return urlConnection;
	}

	/**
	 * A reply with an "ids" array is a list result, one with a "type" string is a single result,
	 * and anything else returns null. A single result with no value is an object reference: a null
	 * id returns null, and otherwise the type is resolved. Type names starting with "rel_" become
	 * relationship objects, and the rest become plain objects.
	 */
	public Object parseExecuteResult(Method method, InputStream istream, RequestNfo reqInfo) throws ConnectorException, IOException {
		IEmbeddedSystemsRGNResult embeddedSystemsResult = null;
		JsonReader reader = JsonUtils.READER_FACTORY.createReader(new BufferedInputStream(istream));
		JsonObject json = reader.readObject();
		if (json != null) {
			JsonArray   jsonIds = json.getJsonArray("ids");
			if (jsonIds != null) {
				embeddedSystemsResult = new EmbeddedSystemsRGNResultObjectList();
				embeddedSystemsResult.fromJson(json);
			}
			else {
				String typeName = json.getString("type", null);
				if (typeName != null) {
					embeddedSystemsResult = new EmbeddedSystemsRGNResultObject();
					embeddedSystemsResult.fromJson(json);
				}					
			}			
		}
		reader.close();		
		if (embeddedSystemsResult != null) {
			if (embeddedSystemsResult instanceof EmbeddedSystemsRGNResultObject) {
				EmbeddedSystemsRGNResultObject embeddedSystemsRGNresultObject = (EmbeddedSystemsRGNResultObject)embeddedSystemsResult;
				//value is null means the result is an object reference
				if ( embeddedSystemsRGNresultObject.getValue() == null) {
					if ( embeddedSystemsRGNresultObject.getId() == null) return null;
					Type objectType = findType(embeddedSystemsRGNresultObject.getType() , reqInfo);
					if (objectType.getSimpleName().startsWith("rel_")) {
						return createInstance(embeddedSystemsRGNresultObject.getId(),objectType);
					}
					return createObject(embeddedSystemsRGNresultObject.getId(), objectType);
				}
				//Return one value 
				else {
					switch (method.getCategory()) {
						// Cast methods return null when the reply carries a value rather than an
						// object reference.
						case EEA_CAST : return null;
					}
					// For type "Image", the value's UTF-8 bytes become an SVG image. Any other
					// typed value is returned as its string.
					if("Image".equals(embeddedSystemsRGNresultObject.getType())) {
						// image value is SVG text
						byte[] bytesSVG = embeddedSystemsRGNresultObject.getValue().getBytes("UTF-8");
						return new ImageObject(new MediaData.MediaBuf(bytesSVG), ImageType.SVG);
				     }					

				     return embeddedSystemsRGNresultObject.getValue();					
				}			
			}
			else if (embeddedSystemsResult instanceof EmbeddedSystemsRGNResultObjectList) {
				EmbeddedSystemsRGNResultObjectList embeddedSystemsRGNresultObjectList = (EmbeddedSystemsRGNResultObjectList)embeddedSystemsResult;
				List<String> objectsId = embeddedSystemsRGNresultObjectList.getIds();
				// An empty id list returns an immutable empty list.
				if (objectsId.isEmpty()) return Collections.emptyList();
				List<UniObject> uniObjects = new ArrayList<>();
				int i=0;
				for (String objectId : objectsId) {					
					// types is read by the same index as ids, so the i-th id gets the i-th type
					// name.
					Type objectType = findType(embeddedSystemsRGNresultObjectList.getTypes().get(i) , reqInfo);
					if (objectType.getSimpleName().startsWith("rel_")) {
						uniObjects.add(createInstance(objectId, objectType));
					}
					else {
						uniObjects.add(createObject(objectId, objectType));
					}
					i++;
				}
				return uniObjects;
			}
		}
		return null;	        
	}
	
	/**
	 * Sends the id of each EnoviaObject argument and toString() of every other argument, in call
	 * order. The result is written as the JSON built by EmbeddedSystemsRGNExecuteInput.
	 */
	public void createInputExecute(Method method, String idObject, OutputStream out, Object... args) {
		EmbeddedSystemsRGNExecuteInput embeddedSystemsRGNExecuteInput = new EmbeddedSystemsRGNExecuteInput();
		embeddedSystemsRGNExecuteInput.setId(idObject);
		embeddedSystemsRGNExecuteInput.setMethod(method.getName());
		List<String> argsList = new ArrayList<>();
		for(Object arg : args) {
			if (arg instanceof EnoviaObject) {
				argsList.add(((EnoviaObject)arg).getId());
			}
			else {
				argsList.add(arg.toString());
			}
		}
		embeddedSystemsRGNExecuteInput.setArgs(argsList);
		JsonWriter writer = JsonUtils.WRITER_FACTORY.createWriter(new BufferedOutputStream(out));
		JsonObjectBuilder job = JsonUtils.BUILDER_FACTORY.createObjectBuilder();
		embeddedSystemsRGNExecuteInput.toJson(job);
		JsonObject jsonObject = job.build();			
		writer.writeObject(jsonObject);
		writer.close();					
		
	}	

	/**
	 * Wraps the id as a relationship object of the given type, with no further data.
	 */
	private EnoviaObject createInstance(String objectId, Type type) throws ConnectorException
	{
		return UniObjectFactory.makeRelationshipObject(reqInfo, type, objectId, null, this, new String[0]);
	}

	/**
	 * Wraps the id as a plain object of the given type, with no further data.
	 */
	private EnoviaObject createObject(String objectId, Type type) throws ConnectorException
	{
		return UniObjectFactory.makeEnoviaObject(reqInfo, type, objectId, null, this, new String[0]);
	}

	/**
	 * Gives all response headers to cookieMgr under the connection's URI, so the manager can store
	 * any cookies they set. Errors are logged.
	 */
	public void saveCookie(URLConnection connection) {
		try {
			URI uri = connection.getURL().toURI();
			Map<String, List<String>> newHeader = connection.getHeaderFields();
			cookieMgr.put(uri, newHeader);
	
		} catch (IOException | URISyntaxException e) {
			Logger.printStackTrace(e);
		}
	}		
	
	/**
	 * Joins the cookies cookieMgr returns for the connection's URI with ";", e.g. "a=1;b=2". On an
	 * exception it returns null.
	 */
	public String injectCookie(URLConnection connection) {
		String cookieValue = null;
		try {
			
			URI uri = connection.getURL().toURI();
			Map<String, List<String>> request = cookieMgr.get(uri, connection.getRequestProperties());
			StringBuilder builder = new StringBuilder();
			for (String session : request.get("Cookie")) {
				if (builder.length() > 0) {
					builder.append(";");
				}
				builder.append(session);
			}
			cookieValue = builder.toString();
			
		} catch (IOException | URISyntaxException e) {
			Logger.printStackTrace(e);
		}
		return cookieValue;
	}		

	/**
	 * Clears the type cache even when the service is inactive, then posts to base + "dispose". The
	 * base URL is kept, so a later report reuses the same service session. Exceptions are printed.
	 */
	@Override
	public void afterReportGeneration() throws ConnectorException {
		super.afterReportGeneration();
		mapTypes.clear();
		if (embeddedSystemsrgnUrl == null) return;

		try {
			// Only the response code is read, which is enough to send the request; the reply is
			// ignored and the connection closed.
			HttpURLConnection urlConnection = createUrlConnection(embeddedSystemsrgnUrl + "dispose");
			urlConnection.getResponseCode();
			urlConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the stream as UTF-8 lines joined with no separator, e.g. "a\nb" becomes "ab". A null
	 * stream returns "ERROR NULL ".
	 */
	public String getAsString(InputStream inputStream) throws IOException {
		if ( inputStream == null) return "ERROR NULL ";
		
		StringBuilder builder = new StringBuilder();
		BufferedReader br = null;
		InputStreamReader isrreader = new InputStreamReader(inputStream , "UTF-8");			
		
		br = new BufferedReader(isrreader);
		String ligne = null;
		while ((ligne = br.readLine()) != null) {
			builder.append(ligne);
		}
		isrreader.close();
		br.close();
		return builder.toString();
	}	
}
