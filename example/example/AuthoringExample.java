/*
 * Builds a small authoring setup on a MemoryRepository and then drives the library through it. It
 * adds two users, an article node type and a "cn" profile attribute, then opens an editing context
 * for alice and creates the folders that COLLECTIONS and PROPERTIES name. Two resource collections
 * are saved, and the Users one is filed under the "people" category. The code then registers a
 * dynamic property, locks the Users collection, builds a rule model and looks up property display
 * names, printing each result through show. The order matters: folders are saved before anything
 * is stored in them, and collections are saved before they are located or locked.
 */
package example;

import com.ibm.icm.jcr.MemoryRepository;
import com.ibm.icm.jcr.RepositoryFactory;
import com.ibm.portal.um.MemoryPumaHome;
import com.ibm.websphere.personalization.PznRequestObjectImplementor;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.resources.cm.CmResourceManager;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.PznUiConstants;
import com.ibm.websphere.personalization.ui.PznUser;
import com.ibm.websphere.personalization.ui.beanmr.Person;
import com.ibm.websphere.personalization.ui.managers.ManagerProvider;
import com.ibm.websphere.personalization.ui.managers.PznAuthoringRepositoryManager;
import com.ibm.websphere.personalization.ui.managers.PznDynamicPropertiesManager;
import com.ibm.websphere.personalization.ui.managers.ResourceCollectionManager;
import com.ibm.websphere.personalization.ui.resources.model.ResourceCollection;
import com.ibm.websphere.personalization.ui.rules.IRuleModelFactoryProvider;
import com.ibm.websphere.personalization.ui.rules.model.Rule;
import com.ibm.websphere.personalization.vocabulary.VocabularyContextManager;
import com.ibm.websphere.personalization.vocabulary.model.CmVocabularyProvider;
import com.ibm.websphere.personalization.vocabulary.model.PropertyImpl;
import com.ibm.websphere.personalization.vocabulary.model.WmmVocabularyProvider;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.PropertyType;
import javax.servlet.http.HttpSession;

/**
 * What an authoring front end and its host do with the library, on the in-memory stand-ins.
 */
public final class AuthoringExample {
	/**
	 * Matches the folder ".personalization/collections" created under the root, so save() files
	 * every collection here and the lock calls address COLLECTIONS + "/Users".
	 */
	private static final String COLLECTIONS = "/.personalization/collections";
	/**
	 * Matches the "reqattr" folder created next to "collections"; the dynamic property descriptor
	 * is both written and looked up under this path.
	 */
	private static final String PROPERTIES = "/.personalization/reqattr";

	public static void main(String[] args) throws Exception {
		// The host: a repository with two users, a content node type, the user profile's attributes.
		MemoryRepository repository = RepositoryFactory.createRepository(null, "default");
		// alice's mask is 1|4|16|128 = 149, which covers bob's 1|16 = 17; the final flag is true
		// for alice and false for bob.
		repository.addUser("alice", 1L | 4L | 16L | 128L, true);
		repository.addUser("bob", 1L | 16L, false);
		// Its icm:title String property is the one the web-content collection reaches through
		// pzn/cmNodeType, and whose display name is asked for at the end.
		repository.addNodeType("example:article", MemoryRepository.propertyDef("icm:title", PropertyType.STRING, false, false));
		// The "cn" definition is what the display-name lookup on the Users collection resolves at
		// the end.
		MemoryPumaHome.addAttributeDefinition("cn", "String", false, false);

		// The caller: an editing session of alice, and the folders it works in.
		PznContext context = new PznContext(new PznUser("alice"), (String) null, null, Locale.ENGLISH, null) {
		};
		// alice's request context is reused for the current category, the property lookup and the
		// lock calls made for her.
		RequestContext request = context.getRequestContext();
		Node root = context.getWorkspace().getNodeByAbsPath("/");
		// The ".personalization" folder and its two children must exist before collections and
		// property descriptors are stored under them.
		Node config = root.addNode(".personalization", "nt:default");
		config.addNode("collections", "nt:default");
		config.addNode("reqattr", "nt:default");
		// The UUID of this "people" node later becomes the Users collection's category.
		Node people = root.addNode("contentRoot", "nt:default").addNode("icm:taxonomy", "nt:default")
			.addNode("ibmpersonalization:people", "nt:default");
		// Persists all the added nodes before the managers read the workspace.
		root.save();

		// Resource collections: the default one (web content) and one of users.
		ResourceCollectionManager collections = ManagerProvider.getResourceCollectionManager(context);
		// The settings are newline-separated key=value lines: the vocabulary provider class and
		// the node type of the content, here example:article.
		save(collections, context, "ibmpzn:wcmWebContentCollection", PznUiConstants.DEFAULT_CONTENT_SPOT_TYPE,
			"ibmpzn.vocabularyProvider=" + CmVocabularyProvider.class.getName() + "\npzn/cmNodeType=example:article\n");
		save(collections, context, "Users", Person.class.getName(),
			"ibmpzn.vocabularyProvider=" + WmmVocabularyProvider.class.getName() + "\n");
		// The users collection is filed under the category "people", which is made the current one.
		ResourceCollection filed = ResourceCollectionManager.locateByPath(COLLECTIONS + "/Users", context);
		// Files the collection under the people node by UUID; the second save writes that category
		// to the stored collection.
		filed.put("icm:categories", people.getUUID());
		collections.save(filed, context);
		// Makes "people" the current category of this request, which objectIsIncluded tests each
		// listed collection against.
		VocabularyContextManager.setCurrentContext("people", request);
		for (Object listed : collections.getAllCollections(context)) {
			ResourceCollection collection = (ResourceCollection) listed;
			show("listed collection", collection.getResourcePath() + " of " + collection.getResourceClassName()
				+ ", shown in the current category: " + VocabularyContextManager.objectIsIncluded(collection, request));
		}

		// A dynamic property: a request attribute.
		PropertyImpl campaign = new PropertyImpl("campaign", String.class);
		campaign.setDisplayName("Campaign");
		// Stores the descriptor under PROPERTIES; the fresh manager below reads it back by
		// property name through the same request.
		PznDynamicPropertiesManager.addDynamicPropertyDescriptor(PROPERTIES, campaign, context);
		Resource found = new PznDynamicPropertiesManager(context, PROPERTIES)
			.findByPropertyName("campaign", request);
		// Prints the stored display name and type, plus the id under which the descriptor was
		// saved.
		show("found property", found.get("ibmpersonalization:propertyDisplayName") + ", "
			+ found.get("ibmpersonalization:propertyType") + ", stored as " + found.getId());

		// Locks: alice locks the users collection; bob (a request without an editing session) sees it.
		String users = COLLECTIONS + "/Users";
		PznAuthoringRepositoryManager locks = new PznAuthoringRepositoryManager(context, ResourceCollection.NODE_TYPE);
		// The lock is taken with alice's request and a session that only keeps attributes.
		locks.lock(users, 0, session(), request);
		show("locked by", locks.lockedBy(users, 0, request));
		show("alice holds the lock", locks.userMatch(users, 0, request));
		show("locked for alice", locks.isLocked(users, 0, request));
		// bob's request object carries only a user name and no attributes, and
		// PersonalizationContext returns that same object as its request context.
		RequestContext bob = PersonalizationContext.getRequestContext(new PznRequestObjectImplementor());
		bob.setRequestUsername("bob");
		// A manager built without an editing context checks the lock from bob's side.
		show("locked for bob", new PznAuthoringRepositoryManager(null, ResourceCollection.NODE_TYPE).isLocked(users, 0, bob));

		// A rule model of the default rule type, from the context's factory provider.
		IRuleModelFactoryProvider rules = (IRuleModelFactoryProvider) context.get(IRuleModelFactoryProvider.class);
		String type = rules.getDefaultRuleType();
		// The rule path is "/rules/" plus the English default name for the default type; the
		// CmResource is not stored yet, so it has no node.
		CmResource ruleResource = new CmResource("/rules/" + rules.getDefaultRuleName(type, Locale.ENGLISH));
		Rule rule = rules.getRuleModelFactory(type).getRuleModel(ruleResource, context);
		show("rule model", rule.getClass().getSimpleName() + " " + rule.getResourcePath() + " run by " + rule.getImplementor());
		// Called before the contents are read.
		rule.prepareForSync();
		show("rule contents", rule.getContents());

		// Display names of vocabulary properties: a repository property and a user attribute.
		show("display name of icm:title",
			VocabularyContextManager.getPropertyDisplayName(COLLECTIONS + "/ibmpzn:wcmWebContentCollection", "icm:title", context));
		show("display name of cn", VocabularyContextManager.getPropertyDisplayName(users, "cn", context));
	}

	/** Creates, fills and saves a collection; settings are its collection properties. */
	private static void save(ResourceCollectionManager manager, PznContext context, String name, String resourceClass,
		String settings) throws Exception {
		// Each collection starts as a new artifact from the manager, so its path is set only by
		// the two calls below.
		ResourceCollection collection = (ResourceCollection) manager.createNewArtifact(context);
		// Parent path plus name gives the stored path; for example, "Users" becomes
		// /.personalization/collections/Users, which locateByPath uses later.
		collection.setResourceParentPath(COLLECTIONS);
		collection.setResourceName(name);
		collection.setResourceClassName(resourceClass);
		collection.setDomainClassName(resourceClass);
		collection.setManagerClassName(CmResourceManager.class.getName());
		// The ISO-8859-1 encoding turns each character of these ASCII settings into one byte.
		collection.put("ibmpersonalization:collectionProperties", settings.getBytes("ISO-8859-1"));
		manager.save(collection, context);
	}

	/** An HTTP session as the host hands it over; this one only keeps attributes. */
	private static HttpSession session() {
		final Map attributes = new HashMap();
		// setAttribute stores the value and returns the previous one, getAttribute reads the map,
		// and every other method returns null.
		return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class },
			(proxy, method, a) -> method.getName().equals("setAttribute") ? attributes.put(a[0], a[1])
				: method.getName().equals("getAttribute") ? attributes.get(a[0]) : null);
	}

	private static void show(String what, Object value) {
		// Prints "what: value", using the value's toString.
		System.out.println(what + ": " + value);
	}
}
